package app.ui.list;

import android.view.View;

import app.adapter.FileViewHolder;
import br.com.telbetix.leitor_manga.filesystem.FileEntry;

public final class FileItemHolder extends FileListAdapter.LongPressTouchListener {
    public final FileListAdapter adapter;
    public final FileViewHolder holder;
    public final FileEntry file;

    public FileItemHolder(FileListAdapter adapter, View itemView, FileViewHolder h, FileEntry f) {
        // The qualified super call is required because LongPressTouchListener is an inner class of
        // FileListAdapter.
        adapter.super(itemView);
        this.adapter = adapter;
        this.holder = h;
        this.file = f;
    }
}
