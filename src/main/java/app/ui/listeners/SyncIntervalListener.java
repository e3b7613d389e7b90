/*
 * Stores the checked state as the boolean preference "gd_sync_interval" and copies it into the
 * autoSyncEnabled flag of SyncService.instance, so the service sees the change at once.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;

public final class SyncIntervalListener implements CompoundButton.OnCheckedChangeListener {
    public static final SyncIntervalListener INSTANCE = new SyncIntervalListener();

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        KuroReaderApp.getInstance().prefs.setBooleanPref("gd_sync_interval", isChecked);
        SyncService syncService = SyncService.instance;
        // When SyncService.instance is null, only the preference is written and no flag is set.
        if (syncService != null) {
            syncService.autoSyncEnabled = isChecked;
        }
    }
}
