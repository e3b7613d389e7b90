/*
 * Dialog click handler that wipes the recents history. It deletes every row of the recents table,
 * clears the app's cached items and asks the owning HistoryFragment to reload. If no shared
 * LibraryDatabase exists yet, one is created first.
 */
package app.library.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.database.LibraryDatabase;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class ClearRecentsClickListener implements DialogInterface.OnClickListener {

    public final HistoryFragment owner;

    public ClearRecentsClickListener(HistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HistoryFragment historyFragment = owner;
        Context context = historyFragment.activity;
        // Created lazily, with the null test repeated inside a lock on the LibraryDatabase class,
        // from the application context rather than the fragment's activity.
        if (LibraryDatabase.instance == null) {
            synchronized (LibraryDatabase.class) {
                if (LibraryDatabase.instance == null) {
                    LibraryDatabase.instance = new LibraryDatabase(context.getApplicationContext());
                }
            }
        }
        SQLiteDatabase dbConnection = LibraryDatabase.instance.recentsHelper.getWritableDatabase();
        // A null where clause deletes all rows.
        dbConnection.delete("recents", null, null);
        KuroReaderApp app = KuroReaderApp.getInstance();
        // The cache is cleared after ensureItemsLoaded returns, and the fragment then reloads from
        // the emptied table.
        app.ensureItemsLoaded();
        app.cachedItems.clear();
        historyFragment.reloadHistory();
    }
}
