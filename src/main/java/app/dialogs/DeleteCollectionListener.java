/*
 * Handles both buttons of the collection delete flow in CollectionEditDialog. Action 0 reveals the
 * delete confirmation panel. Any other action deletes the collection through the app-wide
 * database, shows a result toast, dismisses the dialog, and broadcasts a request to refresh the
 * book list.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import collection.ComicCollection;
import app.database.LibraryDatabase;
import app.service.LibraryAction;
import app.ui.AlertToast;

public final class DeleteCollectionListener implements View.OnClickListener {
    public final CollectionEditDialog owner;
    public final int action;

    public DeleteCollectionListener(CollectionEditDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                this.owner.deleteFragment.setVisibility(View.VISIBLE);
                 break;
            default:
                var owner = this.owner;

                // Remove the collection and its book links
                LibraryDatabase database = KuroReaderApp.getInstance().database;
                ComicCollection collection = owner.collection;
                // delete returns the number of rows removed, so a result of exactly 1 means the
                // collection row existed and was deleted.
                int success = database.comicWriter.delete("collection", "_id=" + collection.id, null);
                // Links between books and the collection are removed whatever the first delete
                // returned.
                database.comicWriter.delete("collection_books", "collection_id=" + collection.id, null);
                // Both the toast icon and its message are chosen by whether exactly one row was
                // deleted.
                AlertToast.showToastText(success == 1 ? owner.getContext() : owner.getContext(),
                        success == 1 ? R.drawable.ic_done : R.drawable.ic_error_outline,
                        owner.getString(success == 1 ? R.string.library_collection_delete_success :
                                R.string.library_collection_delete_error), null);

                owner.dismiss();

                // LocalBroadcastManager delivers only inside this process. Receivers for the
                // ACTION_LIBRARY action get UPDATE_BOOK_LIST under the LibraryManagerService extra
                // key.
                var intent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
                intent.putExtra("LibraryManagerService", LibraryAction.UPDATE_BOOK_LIST);
                LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(intent);

                break;

        }
    }
}
