/*
 * Passes name, size and date up unchanged; type stays 0 and uri and _name stay null like the other
 * archive entries.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

/**
 * An entry of a tar archive, created by the native reader (CBTFile.getNativeEntries).
 */
public class CBTEntry extends ArchiveEntry {
    /** Called from native code. */
    public CBTEntry(String name, long size, long date) {
        super(name, size, date);
    }
}
