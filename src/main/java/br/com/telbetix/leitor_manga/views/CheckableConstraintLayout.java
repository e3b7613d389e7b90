/*
 * A ConstraintLayout list row that keeps a checked flag, shows it as the state_checked drawable
 * state and forwards each setChecked call to a collection dialog. The listener is cast to
 * CollectionItemCheckListener, whose position picks the behaviour: 0 edits the batch dialog's set
 * of selected collections and its accept button, and any other value adds or removes the dialog's
 * comic from the collection in the database at once. In both branches the row's checkbox icon is
 * then set from the holder's root checked state.
 */
package br.com.telbetix.leitor_manga.views;

import app.adapter.CheckableItemViewHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import collection.ComicCollection;

import app.dialogs.BatchCollectionDialog;
import app.dialogs.CollectionItemCheckListener;
import app.dialogs.CollectionListDialog;

import app.model.ComicBook;

public class CheckableConstraintLayout extends ConstraintLayout implements Checkable {

    /**
     * Merged into the drawable state while checked, so selectors can react to state_checked.
     */
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public boolean checked;
    /**
     * Must be a CollectionItemCheckListener, or the cast in setChecked throws ClassCastException.
     */
    public OnCheckItemChangeListener checkItemChangeListener;

    public interface OnCheckItemChangeListener { }

    public CheckableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // The drawable state is refreshed only on a real change.
        if (checked != isChecked) {
            checked = isChecked;
            refreshDrawableState();
        }

        // The listener below runs on every call, even when the value is unchanged, so repeating
        // setChecked(true) repeats its add.
        if (checkItemChangeListener != null) {
            CollectionItemCheckListener listener = (CollectionItemCheckListener) checkItemChangeListener;
            int checkedIcon = R.drawable.ic_check_circle;
            switch (listener.position) {
                case 0: {
                    // selection of collections in the batch dialog
                    BatchCollectionDialog.CollectionsAdapter adapter =
                            (BatchCollectionDialog.CollectionsAdapter) listener.adapter;
                    ComicCollection collection = listener.item;
                    CheckableItemViewHolder holder = listener.holder;
                    if (isChecked) {
                        adapter.dialog.selectedCollections.add(collection);
                    } else {
                        adapter.dialog.selectedCollections.remove(collection);
                    }
                    BatchCollectionDialog dialog = adapter.dialog;
                    // The accept button stays enabled only while at least one collection is
                    // selected.
                    dialog.acceptButton.setEnabled(dialog.selectedCollections.size() != 0);
                    // The icon follows holder.root's checked state, not the argument.
                    holder.checkbox.setImageResource(!holder.root.isChecked()
                            ? R.drawable.ic_checkbox_circle : checkedIcon);
                    break;
                }
                default: {
                    // adds or removes the comic book from the collection right away
                    CollectionListDialog.CollectionAdapter adapter =
                            (CollectionListDialog.CollectionAdapter) listener.adapter;
                    ComicCollection collection = listener.item;
                    CheckableItemViewHolder holder = listener.holder;
                    ComicBook comicBook = adapter.comic;
                    if (isChecked) {
                        // The change is written to the database at once, using the collection's
                        // and the comic's ids.
                        KuroReaderApp.getInstance().database.addComicToCollection(collection.id, comicBook.id);
                    } else {
                        KuroReaderApp.getInstance().database.removeComicFromCollection(collection.id, comicBook.id);
                    }
                    holder.checkbox.setImageResource(!holder.root.isChecked()
                            ? R.drawable.ic_checkbox_circle : checkedIcon);
                    break;
                }
            }
        }
    }

    @Override
    public final void toggle() {
        // Routes through setChecked, so toggling also notifies the listener.
        setChecked(!checked);
    }

    public void setOnCheckItemChangeListener(OnCheckItemChangeListener listener) {
        checkItemChangeListener = listener;
    }
}
