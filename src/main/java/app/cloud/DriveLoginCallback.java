/*
 * Relays a successful sign-in as a local broadcast; the popup only supplies the activity used to
 * get the LocalBroadcastManager.
 */
package app.cloud;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.service.LibraryAction;

import br.com.telbetix.leitor_manga.DriveAccountFragment;

/**
 * DriveAccountFragment's callback when it was opened from DriveOptionsPopup. After a sign-in it asks
 * the library page to start the cloud sync (LibraryFragment.initCloudService); its presence also
 * makes the fragment's sign-out send EXIT_SYNC_SERVICE.
 */
public final class DriveLoginCallback implements DriveAccountFragment.ActionCallback {
    public final DriveOptionsPopup popup;

    public DriveLoginCallback(DriveOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onAction() {
        // The action string and the LibraryManagerService extra must match what the library
        // receiver filters for and reads, or no receiver acts on the broadcast.
        Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
        intent.putExtra("LibraryManagerService", LibraryAction.START_CLOUD_SERVICE);
        LocalBroadcastManager.getInstance(popup.activity).sendBroadcast(intent);
    }
}
