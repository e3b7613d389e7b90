/*
 * Dialog whose back press, after normal dialog handling, moves its FilePickerDialog up to the
 * parent of the current folder.
 */
package br.com.telbetix.leitor_manga.filesystem;

import android.app.Dialog;
import android.content.Context;

import java.io.File;

public final class PickerDialog extends Dialog {

    public final AdvancedFilePicker.FilePickerDialog filePicker;

    public PickerDialog(AdvancedFilePicker.FilePickerDialog filePicker, Context context, int i) {
        super(context, i);
        this.filePicker = filePicker;
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        AdvancedFilePicker.FilePickerDialog dialog = this.filePicker;
        File file = dialog.currentFile;
        if (file != null && file.getParentFile() != null) {
            dialog.navigateTo(dialog.currentFile.getParentFile());
        }
    }
}
