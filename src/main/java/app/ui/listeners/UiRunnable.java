/*
 * Runnable that performs one small UI update chosen by its action code, casting target and payload
 * to the types that branch expects. The updates are a save-error message, cover bitmaps on list
 * rows and image views, the cloud sync status icon, a text title and a countdown on a dialog's OK
 * button. It keeps no state beyond its three fields, and it must run on the UI thread because
 * every branch touches views.
 */
package app.ui.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import thumbnails.ViewTarget;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import app.adapter.ComicOrCategoryViewHolder;
import app.adapter.ComicViewHolder;
import app.ui.AlertDialogFragment;
import app.ui.AlertToast;
import app.ui.list.BitmapViewTarget;

public final class UiRunnable implements Runnable {

    public final Object target;
    public final Object payload;
    /**
     * Selects the branch in run; codes outside 0 to 7 reach the countdown branch, which then needs
     * an AlertDialogFragment target.
     */
    public final int action;

    public UiRunnable(Object target, Object payload, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = action;
        // Action 0 shows the payload message under the save-error title and hides the saving
        // indicator.
        if (i == 0) {
            SaveProgressCallback2 host = (SaveProgressCallback2) target;
            String message = (String) payload;
            AlertToast.showToastText(host.activity, R.drawable.ic_save_warning, host.activity.getString(R.string.edit_comic_save_error), message);
            View targetView = host.activity.findViewById(R.id.finish_saving);
            targetView.setVisibility(View.INVISIBLE);
        }

        else if (i == 1) {
            ComicViewHolder host = (ComicViewHolder) target;
            Bitmap bitmap = (Bitmap) payload;
            host.coverImage.setImageBitmap(bitmap);
        }

        else if (i == 2) {
            ComicOrCategoryViewHolder host = (ComicOrCategoryViewHolder) target;
            Bitmap bitmap = (Bitmap) payload;
            host.coverImage.setImageBitmap(bitmap);
        }

        else if (i == 3) {
            BitmapViewTarget host = (BitmapViewTarget) target;
            Bitmap bitmap = (Bitmap) payload;
            ImageView iv = host.view.findViewById(R.id.file_row_cover);
            // A null or recycled bitmap is skipped, because drawing a recycled bitmap throws; the
            // row keeps its previous image.
            if (bitmap != null && !bitmap.isRecycled()) {
                iv.setImageBitmap(bitmap);
            }
        }

        else if (i == 4) {
            SyncService host = (SyncService) target;
            SyncService.SyncState state = (SyncService.SyncState) payload;
            CircleButton button;
            // This switches on the ordinal, so reordering the SyncState constants changes the
            // icons. Ordinal 2, and any above 6, leave the icon as it is.
            // The indicator may be gone since a sync thread posted this (its screen closed).
            if (host.host.findViewById(R.id.sync_status) != null)
            switch (state.ordinal()) {

                case 3:
                case 4:
                case 5:
                case 6:
                    button = host.host.findViewById(R.id.sync_status);
                    button.setIcon(R.drawable.ic_cloud_sync_outline);
                    break;

                case 0:
                    button = host.host.findViewById(R.id.sync_status);
                    button.setIcon(R.drawable.ic_cloud_check_outline);
                    break;

                case 1:
                    button = host.host.findViewById(R.id.sync_status);
                    button.setIcon(R.drawable.ic_cloud_off_outline);
                    break;
            }
        }

        else if (i == 5) {
            // Action 5 needs the ViewTarget's view to be an ImageView, or the cast throws.
            ViewTarget host = (ViewTarget) target;
            Bitmap bitmap = (Bitmap) payload;
            ((ImageView) host.view).setImageBitmap(bitmap);
        }

        else if (i == 6) {
            // nothing to update for the SMB host
        }

        else if (i == 7) {
            TextView host = (TextView) target;
            String title = (String) payload;
            host.setText(title);
        }

        else {
            AlertDialogFragment host = (AlertDialogFragment) target;
            Button ok = (Button) payload;
            // The countdown shows whole seconds by integer division, so 4500 ms shows "(4)" and
            // 999 ms shows "(0)". getString needs the fragment to be attached.
            ok.setText(String.format("%s (%d)", host.getString(R.string.dialog_ok), host.countdownMillis / 1000));
        }
    }
}
