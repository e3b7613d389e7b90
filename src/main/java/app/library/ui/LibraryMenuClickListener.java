/*
 * Routes clicks on the library's menu and drawer buttons by the kind fixed at construction,
 * opening folder management, display options or the batch collection dialog. Kinds other than 0 to
 * 3 first update the slide view and then pick an action from the clicked view's id, so one
 * listener serves several drawer items. Dialogs go through different managers: the activity's
 * support manager for folder management, the fragment's child manager for display options, and its
 * parent manager for batch collection.
 */
package app.library.ui;

import app.dialogs.BatchCollectionDialog;
import app.dialogs.BeAProDialog;
import app.dialogs.FolderManagerDialog;
import app.dialogs.LibraryDisplayFragment;
import app.base.BaseDialogFragment;
import app.ui.list.LibraryAdapter3;
import app.ui.listeners.DispatchListener;
import app.ui.listeners.MultiCallbackDispatcher;
import br.com.telbetix.leitor_manga.R;

public final class LibraryMenuClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final LibraryFragment owner;

    public LibraryMenuClickListener(LibraryFragment f, int i) {
        this.kind = i;
        this.owner = f;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.kind) {
            case 0: {
                FolderManagerDialog dialog = FolderManagerDialog.newInstance();
                // Kind 0 and the add-folder item open the same folder manager but attach different
                // dismiss callbacks: MultiCallbackDispatcher with 9 here, and RefreshListener with
                // 4 below.
                dialog.dismissCallback2 = new MultiCallbackDispatcher(this.owner, 9);
                dialog.show(this.owner.requireActivity().getSupportFragmentManager(), null);
                return;
            }
            case 1: {
                LibraryDisplayFragment dialog2 = LibraryDisplayFragment.newInstance();
                dialog2.setSelectedPage(1);
                dialog2.show(this.owner.getChildFragmentManager(), "LibraryCategoriesOptions");
                return;
            }
            case 2: {
                LibraryDisplayFragment dialog3 = LibraryDisplayFragment.newInstance();
                dialog3.setSelectedPage(1);
                dialog3.show(this.owner.getChildFragmentManager(), "LibraryCategoriesOptions");
                return;
            }
            case 3: {
                // The adapter's selectedComics list is passed as it is rather than as a new list,
                // with false and null as the remaining arguments.
                BaseDialogFragment dialog4 = BatchCollectionDialog.newInstance(((LibraryAdapter3) this.owner.adapter).selectedComics, false, null);
                dialog4.dismissCallback = new DispatchListener(this.owner, 11);
                dialog4.show(this.owner.getParentFragmentManager(), "batch_collection");
                return;
            }
            default: {
                this.owner.updateSlideView();
                // For an id other than the three below, the click does nothing beyond the slide
                // view update.
                switch (v.getId()) {
                    case R.id.library_options: {
                        LibraryDisplayFragment.newInstance().show(this.owner.getChildFragmentManager(), "LibraryOptions");
                        return;
                    }
                    case R.id.library_add_folder: {
                        FolderManagerDialog dialog5 = FolderManagerDialog.newInstance();
                        dialog5.dismissCallback2 = new RefreshListener(this.owner, 4);
                        dialog5.show(this.owner.requireActivity().getSupportFragmentManager(), null);
                        return;
                    }
                    case R.id.library_theme: {
                        BaseDialogFragment dialog6 = BeAProDialog.newInstance();
                        dialog6.show(this.owner.activity.getSupportFragmentManager(), "dialog_pro");
                        return;
                    }
                }
            }
        }
    }
}
