/*
 * Opens an edit dialog for a collection when its row is long-pressed. The listener keeps the
 * adapter and the collection. It reaches the activity's fragment manager through the adapter's
 * listener, which must be a non-null PagerTabListener.
 */
package app.ui.list;

import android.os.Bundle;
import android.view.View;

import app.dialogs.CollectionEditDialog;
import app.library.ui.PagerTabListener;
import br.com.telbetix.leitor_manga.R;
import collection.ComicCollection;

import java.util.Objects;

public final class CollectionLongClickListener implements View.OnLongClickListener {
    public final ComicCollection comicCollection;
    public final CollectionAdapter dialogs;

    @Override
    public final boolean onLongClick(View view) {
        CollectionAdapter collectionAdapter = this.dialogs;
        ComicCollection comicCollection2 = this.comicCollection;
        // The cast fails with ClassCastException for any other listener type, and requireNonNull
        // throws when it is null.
        PagerTabListener pagerTabListener = (PagerTabListener) collectionAdapter.listener;
        Objects.requireNonNull(pagerTabListener);
        CollectionEditDialog collectionEditDialog = new CollectionEditDialog();
        collectionEditDialog.setStyle(0, R.style.CurrentTheme_DesignDialog);
        Bundle bundle = new Bundle();
        // The dialog gets the collection through its arguments under the key "comicCollection".
        bundle.putParcelable("comicCollection", comicCollection2);
        collectionEditDialog.setArguments(bundle);
        collectionEditDialog.show(pagerTabListener.owner.activity.getSupportFragmentManager(), "create_Collection_dialog");
        // Returning true consumes the long press, so the view does not also fire a normal click.
        return true;
    }

    public CollectionLongClickListener(CollectionAdapter collectionAdapter, ComicCollection comicCollection2) {
        this.dialogs = collectionAdapter;
        this.comicCollection = comicCollection2;
    }
}
