/*
 * Click listener for the storage permission screen that branches on kind: 0 flips the disclaimer's
 * visibility, and any other value requests the two storage permissions. Both act on the activity
 * given at construction.
 */
package app.ui.listeners;

import android.Manifest;
import android.view.View;

import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;

/**
 * Buttons of the storage permission screen. Kind 0 ("learn more") shows or hides the limited
 * access explanation; kind 1 asks for the runtime read and write permissions, whose answer
 * PermissionManagerActivity.onRequestPermissionsResult takes under request code 102.
 */
public final class StorageClickListener implements View.OnClickListener {
    public final int kind;
    public final PermissionManagerActivity activity;

    public StorageClickListener(PermissionManagerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                View disclaimer = activity.findViewById(R.id.limited_permission_disclaimer);
                // Anything not VISIBLE, whether INVISIBLE or GONE, becomes VISIBLE. So the first
                // click shows the disclaimer when it starts hidden, and the next click makes it
                // GONE.
                disclaimer.setVisibility(disclaimer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return;
            }
            default:
                // Activity.requestPermissions needs API 23 and returns at once; the user's answer
                // arrives later in the activity callback, not in this call.
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }
}
