/*
 * A FileListAdapter.LongPressTouchListener, created as an inner instance of the given adapter,
 * that keeps the adapter, view holder and file it was built for.
 */
package app.ui.list;

import android.view.View;

import app.adapter.FileViewHolder;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

public final class FileItemHolder extends FileListAdapter.LongPressTouchListener {
    public final FileListAdapter adapter;
    public final FileViewHolder holder;
    public final FileItem file;

    public FileItemHolder(FileListAdapter adapter, View itemView, FileViewHolder h, FileItem f) {
        adapter.super(itemView);
        this.adapter = adapter;
        this.holder = h;
        this.file = f;
    }
}
