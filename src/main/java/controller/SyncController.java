/*
 * Lets the UI start or pause a sync. start only sends a local broadcast, while pauseSync calls
 * SyncService directly and then stops the indicator's spin on the view's own thread.
 */
package controller;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;

/**
 * A sync the user asked for by tapping the sync_status indicator. start() asks the running
 * SyncService for a full sync over its local SYNC_SERVICE action; while the service fetches the
 * Drive list the indicator shows activity (SyncStateRunnable). pauseSync() asks the service to
 * pause and settles the indicator.
 */
public final class SyncController {
    public final FragmentActivity activity;
    /** The host's sync_status indicator; null when the layout has none. */
    public final View statusView;

    public SyncController(FragmentActivity activity) {
        this.activity = activity;
        // Looked up once here, so the controller must be built after the activity's content view
        // is set; otherwise it stays null and pauseSync leaves the indicator alone.
        this.statusView = activity.findViewById(R.id.sync_status);
    }

    public void start() {
        Intent request = new Intent("br.com.telbetix.leitor_manga.SYNC_SERVICE");
        request.putExtra("SyncService", SyncService.SyncRequest.REQUEST_FULL_SYNC);
        // A LocalBroadcastManager broadcast reaches only receivers registered in this process, so
        // nothing happens when none is registered for the action.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(request);
    }

    public void pauseSync() {
        SyncService.requestPause(activity.getApplicationContext());
        if (statusView != null) {
            // Posting puts the stop behind work already queued on the view, so an earlier posted
            // spin cannot override it.
            statusView.post(new SyncStateRunnable(this, false));
        }
    }
}
