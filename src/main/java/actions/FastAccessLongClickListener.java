/*
 * Turns a long press on a fast-access entry into a confirmation dialog whose positive action goes
 * to a DeleteFastAccessListener built from the same home, entry and driver this listener holds.
 * The listener itself changes nothing; the entry is removed only if the dialog's listener runs.
 */
package actions;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AlertDialogFragment;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.DeleteFastAccessListener;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;

/**
 * Long press on a fast-access row of the file manager home: asks whether to remove the entry and,
 * once confirmed, DeleteFastAccessListener removes it and redraws the list. The driver's context
 * must be an AppCompatActivity, which hosts the dialog.
 */
public final class FastAccessLongClickListener implements View.OnLongClickListener {
    /**
     * The three references are passed on unchanged to a new DeleteFastAccessListener on every long
     * press.
     */
    public final FileManagerHome home;
    public final FileItem entry;
    public final StorageDriver<?> driver;

    public FastAccessLongClickListener(FileManagerHome home, FileItem entry, StorageDriver<?> driver) {
        this.home = home;
        this.entry = entry;
        this.driver = driver;
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.iconResId = R.drawable.ic_delete_outline;
        dialog.configure(R.string.fast_access_delete, R.string.fast_access_delete_desc, true, true,
                new DeleteFastAccessListener(home, entry, driver));
        dialog.show(((AppCompatActivity) driver.context).getSupportFragmentManager(), "delete_fast_access");
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for it.
        return true;
    }
}
