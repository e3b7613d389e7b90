/*
 * Saves the chosen sync-interval spinner position and tells a running sync service to apply it.
 */
package br.com.telbetix.leitor_manga;

import android.view.View;
import android.widget.AdapterView;

import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;

public final class SyncIntervalListener
        implements
            AdapterView.OnItemSelectedListener
{

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int selection, long id)
    {
        // The stored value is the position index, under the same key DriveAccountFragment reads to
        // restore the selection. With no service instance only the preference changes.
        KuroReaderApp.getInstance().prefs.setIntPref("gd_sync_interval_time", selection);
        SyncService service = SyncService.instance;
        if (service != null){
        service.updateSyncInterval();}
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview)
    {
    }


}
