/*
 * Only forwards name, size and date to ArchiveEntry; type keeps its default 0 and uri and _name
 * remain null.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

/**
 * An entry of a RAR archive, created by the native reader (CBRFile.getNativeEntries).
 */
public class CBREntry extends ArchiveEntry {
    /** Called from native code. */
    public CBREntry(String name, long size, long date) {
        super(name, size, date);
    }
}
