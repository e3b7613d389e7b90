/*
 * Turns one library-screen click into an action chosen by the kind fixed at construction: starting
 * a cloud sync, showing the update dialog, opening the display options dialog on a chosen page,
 * confirming deletion of the selected comics, or leaving selection mode. Every action reaches into
 * the owning LibraryFragment, and the kinds that read or reset the selection cast its adapter to
 * LibraryAdapter3. The listener keeps no state besides the kind and the owner.
 */
package app.library.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.base.BaseDialogFragment;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.LibraryDisplayFragment;
import controller.SyncController;
import app.ui.list.LibraryAdapter3;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;

import java.util.ArrayList;

public final class ActionClickListener2 implements android.view.View.OnClickListener {
    public final int kind;
    public final LibraryFragment owner;

    public ActionClickListener2(LibraryFragment f, int i) {
        this.kind = i;
        this.owner = f;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (this.kind) {
            case 0: {
                LibraryFragment f = this.owner;
                // Sync starts only when a SyncService instance exists and the activity is not
                // destroyed; the new controller is stored in SyncService.activeSyncController
                // before start() runs.
                if (SyncService.instance != null) {
                    FragmentActivity activity = f.activity;
                    try {
                        if (!activity.isDestroyed()) {
                            boolean isEmpty = SyncService.instance == null;
                            if (isEmpty) {
                                break;
                            } else {
                                (SyncService.activeSyncController = new SyncController(activity)).start();
                            }
                        }
                    } catch (Exception e) {
                        // A failure while starting sync is printed and sent through the app's
                        // broadcastLog with a fixed prefix, and the click then ends without
                        // rethrowing.
                        e.printStackTrace();
                        StringBuilder sb = new StringBuilder();
                        sb.append("SyncService -> attachToFragment() : ");
                        sb.append(e.getMessage());
                        KuroReaderApp.getInstance().broadcastLog(sb.toString());
                    }
                }
                break;
            }
            case 1: {
                this.owner.showUpdateDialog();
                return;
            }
            case 2: {
                LibraryDisplayFragment dialog = LibraryDisplayFragment.newInstance();
                // Page 0 of the display options dialog; kinds 3 and 4 both open the same dialog on
                // page 1.
                dialog.setSelectedPage(0);
                dialog.show(this.owner.getChildFragmentManager(), "LibraryCategoriesOptions");
                return;
            }
            case 3: {
                LibraryDisplayFragment dialog2 = LibraryDisplayFragment.newInstance();
                dialog2.setSelectedPage(1);
                dialog2.show(this.owner.getChildFragmentManager(), "LibraryCategoriesOptions");
                return;
            }
            case 4: {
                LibraryDisplayFragment dialog3 = LibraryDisplayFragment.newInstance();
                dialog3.setSelectedPage(1);
                dialog3.show(this.owner.getChildFragmentManager(), "LibraryCategoriesOptions");
                return;
            }
            case 5:
                // A new list is built from the selection, so the dialog keeps its own list even if
                // the adapter's selection is cleared afterwards.
                BaseDialogFragment d = DeleteComicsDialog.newInstance(new ArrayList<>(((LibraryAdapter3) this.owner.adapter).selectedComics));
                d.dismissCallback = new RefreshListener(this.owner, 2);
                d.show(this.owner.getParentFragmentManager(), "batch_delete");
                return;
            default:
                // Any other kind ends selection mode: the action bar is hidden and action mode is
                // switched off, then the selection is cleared before the checkboxes are redrawn,
                // so they show no item as checked.
                this.owner.rootView.findViewById(R.id.actionView).setVisibility(View.GONE);
                this.owner.setActionMode(false);
                ((LibraryAdapter3) this.owner.adapter).clearSelection();
                ((LibraryAdapter3) this.owner.adapter).refreshCheckboxes();
        }
    }
}
