/*
 * Long-press handler for a folder row: it marks the row at its stored position as checked in the
 * owning dialog's list rather than navigating.
 */
package filepicker;

import android.view.View;

import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

/**
 * Long press on a folder row of the folder chooser: checks that row, so confirmSelection picks
 * the folder without opening it.
 */
public final class FolderLongClickListener implements View.OnLongClickListener {
    public final AdvancedFilePicker.FilePickerDialog.FileListAdapter adapter;
    public final int position;
    public final FileItem item;

    public FolderLongClickListener(AdvancedFilePicker.FilePickerDialog.FileListAdapter adapter, int position, FileItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        // The position is fixed when the listener is made, so a row rebound to another position
        // needs a new listener.
        adapter.owner().listView.setItemChecked(position, true);
        // Returning true consumes the long press, so the row's click listener does not also fire
        // and open the folder.
        return true;
    }
}
