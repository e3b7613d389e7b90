/*
 * Takes the folder chosen in a FolderPickerDialogFragment and stores it on the FolderSelectorView.
 * When a path-change listener is registered, that listener is told and the label is refreshed;
 * otherwise only the field changes.
 */
package br.com.telbetix.leitor_manga.views.widget;

import br.com.telbetix.leitor_manga.filesystem.FileItem;

public final class FolderSelectorListener implements FolderSelectorView.FolderPickerDialogFragment.OnFolderSelectedListener {
    public final FolderSelectorView selectorView;

    public FolderSelectorListener(FolderSelectorView selectorView) {
        this.selectorView = selectorView;
    }

    @Override
    public final void onFolderSelected(FileItem file) {
        selectorView.selectedFolder = file;
        if (selectorView.pathChangeListener != null) {
            selectorView.pathChangeListener.onPathChanged(file);
            selectorView.updateLabel();
        }
    }
}
