/*
 * Click handler for one folder row of the chooser: it asks the adapter's owning dialog to navigate
 * to a File built from the row item's path.
 */
package filepicker;

import android.view.View;

import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;

/**
 * Tap on a folder row of the folder chooser: opens that folder.
 */
public final class FolderClickListener implements View.OnClickListener {
    public final AdvancedFilePicker.FilePickerDialog.FileListAdapter adapter;
    public final FileItem item;
    public final int position;

    public FolderClickListener(AdvancedFilePicker.FilePickerDialog.FileListAdapter adapter, FileItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A new File is made from the stored path on every tap, so item.path must name the folder
        // itself.
        adapter.owner().navigateTo(new File(item.path));
    }
}
