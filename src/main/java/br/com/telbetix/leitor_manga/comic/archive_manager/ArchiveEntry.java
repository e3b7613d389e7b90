/*
 * Base of every comic page record: the archive entry types set name, size and date through the
 * three-argument constructor, while the no-argument one leaves every field at its default for
 * callers to fill.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager;

import android.net.Uri;

/**
 * One file inside an archive, or one page of a folder or PDF read as a comic. Archive entries are
 * created by the native readers (see impl); folder and PDF pages fill the fields themselves.
 */
public abstract class ArchiveEntry {
    /** Path of the entry inside the archive (or the page's file path / page name). */
    public String name;
    /** Last modification time, in milliseconds since the epoch; 0 when unknown. */
    public long date;
    /** Uncompressed size in bytes. */
    public long size;
    /** Source type of the page (1 for pages read from a folder or PDF); 0 for archive entries. */
    public int type;
    /** Location of the page when it is not read from an archive. */
    public Uri uri;
    /**
     * The name's bytes as stored in the archive (zip entries); CBZFile.readEntry hands them back to
     * native code to find the entry whatever the name's encoding.
     */
    public byte[] _name;

    /**
     * Leaves name and uri null, size, date and type 0, and _name null until the caller assigns
     * them.
     */
    protected ArchiveEntry() {}

    protected ArchiveEntry(String name, long size, long date) {
        this.name = name;
        this.size = size;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returns the name unchanged, which is null for an entry whose name was never set.
        return name;
    }
}
