/*
 * Passes a folder picked in a FolderPickerDialogFragment to its FolderSelectorView. The folder is
 * always stored, but the path-change listener is notified and the label redrawn only when such a
 * listener is set.
 */
package br.com.telbetix.leitor_manga.views.widget;

import br.com.telbetix.leitor_manga.filesystem.FileItem;

public final class FolderSelectorRelay
implements FolderSelectorView.FolderPickerDialogFragment.OnFolderSelectedListener {
    public final FolderSelectorView selectorView;

    public FolderSelectorRelay(FolderSelectorView folderSelectorView) {
        this.selectorView = folderSelectorView;
    }

    @Override
    public final void onFolderSelected(FileItem file) {
        this.selectorView.selectedFolder = file;
        if (this.selectorView.pathChangeListener != null) {
            this.selectorView.pathChangeListener.onPathChanged(file);
            this.selectorView.updateLabel();
        }
    }
}
