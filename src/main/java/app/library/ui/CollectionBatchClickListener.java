/*
 * Click listener for the category screen with two modes. Mode 0 opens a BatchCollectionDialog for
 * the selected comics. When the category uses the bookshelf icon, it first looks up the collection
 * row whose name equals host.series, so the dialog can be preset with that collection. Any other
 * mode forwards to the activity's back handling.
 */
package app.library.ui;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;

import app.base.BaseDialogFragment;
import collection.ComicCollection;
import app.database.LibraryDatabase;
import schema.CollectionColumns;
import app.dialogs.BatchCollectionDialog;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

public final class CollectionBatchClickListener implements View.OnClickListener {
    public final int mode;
    public final ComicCategoryFragment host;

    public CollectionBatchClickListener(ComicCategoryFragment fragment, int modeIn) {
        mode = modeIn;

        host = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ComicCollection outCollection = null;
                // Only a category shown with the bookshelf icon is looked up as a collection; for
                // every other category outCollection stays null.
                if (host.icon == R.drawable.ic_bookshelf) {
                    final LibraryDatabase database = KuroReaderApp.getInstance().database;
                    // sqlEscapeString wraps the name in quotes and doubles inner quotes, so Rock'n
                    // Roll becomes name= 'Rock''n Roll'.
                    final String selection = "name= " + DatabaseUtils.sqlEscapeString(host.series);
                    final Cursor cursor = database.comicReader.query("collection", CollectionColumns.collectionColumns, selection, null, null, null, null);
                    // With no matching row the dialog gets false and null; with several matches
                    // only the first row is used.
                    if (cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        outCollection = ComicCollection.create(cursor.getInt(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("name")),
                                cursor.getString(cursor.getColumnIndex("description")),
                                cursor.getString(cursor.getColumnIndex("tag_filter")));
                    }
                    cursor.close();
                }
                final BaseDialogFragment cd = BatchCollectionDialog.newInstance(host.adapter.selectedComics,
                        outCollection != null, outCollection);
                cd.dismissCallback = new RefreshCallbackForwarder(host);
                cd.show(host.getParentFragmentManager(), "batch_collection");
            } break;
            default: {
                host.activity.onBackPressed();
            } break;
        }
    }
}
