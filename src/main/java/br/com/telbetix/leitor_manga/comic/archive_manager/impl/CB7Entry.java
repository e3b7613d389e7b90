/*
 * Only passes name, size and date up; type stays 0 and uri and _name stay null, as for every
 * archive entry.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;

/**
 * An entry of a 7z archive, created by the native reader (CB7File.getNativeEntries).
 */
public class CB7Entry extends ArchiveEntry {
    /** Called from native code. */
    public CB7Entry(String name, long size, long date) {
        super(name, size, date);
    }
}
