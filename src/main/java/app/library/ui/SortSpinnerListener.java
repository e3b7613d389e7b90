/*
 * Applies a read state chosen in the comic info spinner. Positions 1 to 3 rewrite the comic's
 * progress fields, then any position but 0 stores them through updateReadProgress, passes the
 * comic to applyItemUpdate and broadcasts a local ACTION_LIBRARY intent carrying UPDATE_BOOK_LIST.
 * firstSelectionFlags[0] is shared with whoever sets the spinner: while it is true the next
 * selection only clears it.
 */
package app.library.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.database.LibraryDatabase;
import app.model.ComicBook;
import app.service.LibraryAction;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class SortSpinnerListener
implements AdapterView.OnItemSelectedListener {
    public final ComicInfoFragment fragment;
    public final Spinner spinner;
    /**
     * Only index 0 is read or written here.
     */
    public final boolean[] firstSelectionFlags;

    public SortSpinnerListener(ComicInfoFragment comicInfoFragment, Spinner spinner, boolean[] flags) {
        this.fragment = comicInfoFragment;
        this.spinner = spinner;
        this.firstSelectionFlags = flags;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not an action: the spinner is moved back to the comic's current read state
        // and nothing is saved.
        if (position == 0) {
            // E.g. numPages 20: savedPage 20 gives 3, savedPage 5 with maxPage 12 gives 2,
            // savedPage 0 with maxPage 0 gives 1.
            ComicBook shown = this.fragment.comic;
            // The state that UiUpdateTask selects when it sets the spinner up.
            int state = shown.numPages == Math.max(shown.savedPage, shown.maxPage) ? 3
                    : (shown.savedPage != shown.numPages && shown.savedPage != 0 ? 2 : 1);
            // Set before setSelection, whose selection change reports back here; that call then
            // sees the flag, clears it and writes nothing.
            this.firstSelectionFlags[0] = true;
            this.spinner.setSelection(state);
            return;
        }
        boolean[] flags = this.firstSelectionFlags;
        int maxPage = 0;
        if (!flags[0]) {
            ComicBook comic;
            if (position != 1) {
                if (position != 2) {
                    if (position == 3) {
                        // Finished: savedPage becomes at least 1 and maxPage takes numPages, e.g.
                        // savedPage 0 of 20 becomes 1 with maxPage 20.
                        this.fragment.comic.lastRead = System.currentTimeMillis() / 1000L;
                        ComicBook current = this.fragment.comic;
                        current.savedPage = Math.max(1, current.savedPage);
                        comic = this.fragment.comic;
                        maxPage = comic.numPages;
                        comic.maxPage = maxPage;
                    }
                } else {
                    // In progress: savedPage becomes at least 1 and maxPage follows it, e.g. 0
                    // becomes 1 with maxPage 1, while 7 stays 7 with maxPage 7.
                    this.fragment.comic.lastRead = System.currentTimeMillis() / 1000L;
                    ComicBook current = this.fragment.comic;
                    current.savedPage = Math.max(1, current.savedPage);
                    comic = this.fragment.comic;
                    maxPage = comic.savedPage;
                    comic.maxPage = maxPage;
                }
            } else {
                // Unread: savedPage and maxPage become 0, and addDate and lastRead both take the
                // current time in epoch seconds.
                this.fragment.comic.addDate = System.currentTimeMillis() / 1000L;
                this.fragment.comic.lastRead = System.currentTimeMillis() / 1000L;
                comic = this.fragment.comic;
                comic.savedPage = 0;
                comic.maxPage = maxPage;
            }
            // Reached for any position but 0 with the flag clear, including one above 3 that
            // changed no field.
            LibraryDatabase database = KuroReaderApp.getInstance().database;
            ComicBook current = this.fragment.comic;
            database.updateReadProgress(current.id, current.lastRead, current.addDate, current.savedPage, current.maxPage);
            KuroReaderApp.getInstance().applyItemUpdate(this.fragment.comic);
            Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
            intent.putExtra("LibraryManagerService", LibraryAction.UPDATE_BOOK_LIST);
            LocalBroadcastManager.getInstance(this.fragment.activity).sendBroadcast(intent);
        } else {
            flags[0] = false;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
