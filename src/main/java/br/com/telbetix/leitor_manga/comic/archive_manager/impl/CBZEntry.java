/*
 * Keeps rawName in _name next to the decoded name so native code can later find the entry by its
 * stored bytes; type stays 0 and uri null.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

/**
 * An entry of a zip archive, created by the native reader (CBZFile.getNativeEntries), with the
 * decoded name and the name's bytes as stored in the archive.
 */
public class CBZEntry extends ArchiveEntry {

    /** Called from native code. */
    public CBZEntry(String name, byte[] rawName, long size, long date) {
        super(name, size, date);
        this._name = rawName;
    }
}
