/*
 * Handles several library menu buttons, each listener bound to one action code. Code 0 makes the
 * six library-mode buttons act as a radio group, stores the chosen mode and calls setupFilter; 1
 * opens the new collection dialog; 2 selects every comic, ticks the visible checkboxes and updates
 * the selection bar; 3 opens the batch status dialog for the selection. Any other code shows the
 * update dialog and calls setupFilter. All the state read or changed lives on the LibraryFragment
 * and its adapter.
 */
package app.library.ui;

import tables.ErrorCodeTables;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import app.ui.list.LibraryAdapter3;
import app.base.BaseDialogFragment;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.IconButton;
import app.dialogs.CollectionCreateDialog;
import app.dialogs.SetStatusDialog;
import app.adapter.ComicViewHolder;
import app.util.AppPreferences;

public final class SelectionMenuClickListener implements View.OnClickListener {
    public final int action;
    public final LibraryFragment fragment;

    public SelectionMenuClickListener(LibraryFragment libraryFragment, int i) {
        this.action = i;
        this.fragment = libraryFragment;
    }

    @Override
    public final void onClick(View view) {
        AppPreferences appPreferences;
        int i = this.action;
        int i2 = 1;
        LibraryFragment libraryFragment = this.fragment;
        switch (i) {
            case 0:
                int i3 = LibraryFragment.DEFAULT_POSITION;
                int[] iArr = {R.id.menu_all_comics, R.id.menu_author, R.id.menu_year, R.id.menu_series, R.id.menu_folder, R.id.menu_collection};
                View view2 = libraryFragment.getSecondMenu();
                // Without the second menu the click does nothing, and the clicked button is not
                // checked either.
                if (view2 != null) {
                    // Unchecking all six buttons and then checking the clicked one leaves exactly
                    // one button checked; the loop bound has to match the length of the id array.
                    for (int i4 = 0; i4 < 6; i4++) {
                        ((IconButton) view2.findViewById(iArr[i4])).setChecked(false);
                    }
                    ((IconButton) view).setChecked(true);
                    // Buttons map to modes 1 to 6 in array order, so menu_year gives 3; an unknown
                    // id returns after the visual change, and nothing is saved.
                    int id = view.getId();
                    if (id == R.id.menu_all_comics) {
                        appPreferences = libraryFragment.app.prefs;
                        i2 = 1;
                    } else if (id == R.id.menu_author) {
                        appPreferences = libraryFragment.app.prefs;
                        i2 = 2;
                    } else if (id == R.id.menu_year) {
                        appPreferences = libraryFragment.app.prefs;
                        i2 = 3;
                    } else if (id == R.id.menu_series) {
                        appPreferences = libraryFragment.app.prefs;
                        i2 = 4;
                    } else if (id == R.id.menu_folder) {
                        appPreferences = libraryFragment.app.prefs;
                        i2 = 5;
                    } else if (id == R.id.menu_collection) {
                        appPreferences = libraryFragment.app.prefs;
                        i2 = 6;
                    } else {
                        return;
                    }
                    // The mode is saved before libraryMode changes and before setupFilter runs.
                    appPreferences.setIntPref("lib_mode", ErrorCodeTables.ordinal(i2));
                    libraryFragment.libraryMode = i2;
                    libraryFragment.setupFilter();
                    break;
                }
                break;
            case 1:
                int i5 = LibraryFragment.DEFAULT_POSITION;
                CollectionCreateDialog collectionCreateDialog = new CollectionCreateDialog();
                // Style 0 is DialogFragment.STYLE_NORMAL, and the app's design dialog theme is
                // applied on top.
                collectionCreateDialog.setStyle(0, R.style.CurrentTheme_DesignDialog);
                collectionCreateDialog.show(libraryFragment.activity.getSupportFragmentManager(), "create_Collection_dialog");
                break;
            case 2:
                // The adapter must be a LibraryAdapter3, or the cast throws.
                LibraryAdapter3 libraryAdapter3 = (LibraryAdapter3) libraryFragment.adapter;
                // Clearing before addAll replaces the selection instead of adding to it, so comics
                // already selected are not entered twice.
                libraryAdapter3.selectedComics.clear();
                libraryAdapter3.selectedComics.addAll(libraryAdapter3.comics);
                if (libraryAdapter3.recyclerView != null) {
                    int itemCount = libraryAdapter3.getItemCount();
                    // The loop runs up to itemCount, but getChildAt returns null once the index
                    // passes the attached rows, so only the rows on screen get a ticked checkbox
                    // here.
                    for (int i6 = 0; i6 < itemCount; i6++) {
                        if (libraryAdapter3.recyclerView.getChildAt(i6) != null) {
                            RecyclerView recyclerView = libraryAdapter3.recyclerView;
                            ComicViewHolder comicViewHolder = (ComicViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i6));
                            if (comicViewHolder != null) {
                                comicViewHolder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
                            }
                        }
                    }
                }
                // All four batch actions are enabled even when the list is empty, and the counter
                // then reads selected over total, for example 25/25.
                libraryFragment.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(true);
                libraryFragment.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(true);
                libraryFragment.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(true);
                libraryFragment.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(true);
                ((TextView) libraryFragment.rootView.findViewById(R.id.selectionText)).setText(String.format(Locale.getDefault(), "%d/%d", Integer.valueOf(((LibraryAdapter3) libraryFragment.adapter).selectedComics.size()), Integer.valueOf(((LibraryAdapter3) libraryFragment.adapter).comics.size())));
                break;
            case 3:
                // The dialog receives the adapter's selection list itself; RefreshListener with
                // code 3 runs when the dialog is dismissed.
                BaseDialogFragment dialog = SetStatusDialog.newInstance(((LibraryAdapter3) libraryFragment.adapter).selectedComics);
                dialog.dismissCallback = new RefreshListener(libraryFragment, 3);
                dialog.show(libraryFragment.getParentFragmentManager(), "batch_set_status");
                break;
            default:
                int i7 = LibraryFragment.DEFAULT_POSITION;
                // The update dialog is shown before setupFilter is called.
                libraryFragment.showUpdateDialog();
                libraryFragment.setupFilter();
                break;
        }
    }
}
