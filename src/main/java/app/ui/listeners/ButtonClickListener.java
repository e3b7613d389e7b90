/*
 * A single click listener serves many screens: the integer kind fixed at construction picks a
 * switch branch in onClick, and that branch casts target to the one class it expects. Most
 * branches make one call on the target, such as opening a screen, starting Drive sign-in,
 * confirming a picker, starting an import or deletion, or dismissing a dialog. Kind 2 chooses a
 * store or share intent from the clicked view's id. Kind 8 starts a background
 * collection-assignment thread. Kind 11 validates the collection edit form and writes the
 * collection row to the database. A target whose class does not match its kind makes the cast
 * throw ClassCastException.
 */
package app.ui.listeners;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import br.com.telbetix.leitor_manga.DriveAccountFragment;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SupportProActivity;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cloud.DriveLoginCallback;
import app.cloud.DriveOptionsPopup;
import collection.ComicCollection;
import app.database.LibraryDatabase;
import app.dialogs.BatchCollectionDialog;
import app.dialogs.BeAProDialog;
import app.dialogs.CollectionAssignThread;
import app.dialogs.CollectionEditDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.FavoriteDialog;
import app.dialogs.FileActionDialog;
import app.dialogs.FolderManagerDialog;
import app.library.ui.LibraryFragment2;
import app.library.ui.ImportTask;
import app.library.ui.LibraryCallbackForwarder;
import app.service.LibraryAction;
import app.ui.AlertToast;
import app.ui.list.LibraryAdapter3;

import com.google.android.material.textfield.TextInputLayout;

// Shared click listener; "kind" selects which target and action a click is meant for.
public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick and must agree with the runtime class of target, since every
     * branch casts target without checking it first.
     */
    public final int kind;
    public final Object target;

    public ButtonClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        // Starts at 1, and only the collection save in kind 11 clears it, when the database update
        // throws.
        int success = 1;
        // Holds the pro app listing by default; kind 2 replaces it with the free app listing
        // unless the buy-pro button was clicked.
        String storeUrl = "https://play.google.com/store/apps/details?id=br.com.example.leitor_manga_pro";
        // A kind with no case, below 0 or above 14, falls out of the switch and the click does
        // nothing.
        switch (kind) {
            case 0: {
                FlexMainActivity activity = (FlexMainActivity) target;
                activity.startActivity(new Intent(activity, SupportProActivity.class));
                return;
            }
            case 1: {
                DriveAccountFragment fragment = (DriveAccountFragment) target;
                fragment.startGoogleSignIn();
                return;
            }
            case 2: {
                SupportProActivity activity = (SupportProActivity) target;
                // The clicked view's id chooses the intent: buy-pro opens the pro listing, review
                // opens the free listing, share sends the free listing URL as plain text, and any
                // other id returns without starting an activity.
                int id = view.getId();
                Intent intent;
                if (id != R.id.btn_buy_pro) {
                    storeUrl = "https://play.google.com/store/apps/details?id=br.com.example.leitor_manga";
                    if (id != R.id.btn_review_playstore) {
                        if (id != R.id.btn_share) {
                            return;
                        }
                        // ACTION_SEND with text/plain lets the system show its chooser of apps
                        // that accept shared text.
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=br.com.example.leitor_manga");
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(storeUrl));
                    }
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(storeUrl));
                }
                activity.startActivity(intent);
                return;
            }
            case 3: {
                SAFMigrationAndroid11Activity activity = (SAFMigrationAndroid11Activity) target;
                activity.finish();
                return;
            }
            case 4: {
                // Kind 4 closes the quick-info popup and then puts the library fragment into
                // action mode; this assumes the adapter's callbacks object is a
                // LibraryCallbackForwarder.
                LibraryAdapter3.QuickInfoTouchListener menu = (LibraryAdapter3.QuickInfoTouchListener) target;
                menu.hidePopup();
                ((LibraryCallbackForwarder) menu.adapter.callbacks).fragment.setActionMode(true);
                // Checkboxes are refreshed after action mode is on, so the item views redraw with
                // their selection state visible.
                menu.adapter.refreshCheckboxes();
                return;
            }
            case 5: {
                DriveOptionsPopup popup = (DriveOptionsPopup) target;
                // The options popup is dismissed first, and the login dialog is then shown on the
                // popup's activity's fragment manager; DriveLoginCallback holds the popup so the
                // login result can reach it.
                popup.dismiss();
                DriveAccountFragment loginDialog = new DriveAccountFragment();
                loginDialog.setStyle(0, R.style.CurrentTheme_DesignDialog);
                loginDialog.resultCallback = new DriveLoginCallback(popup);
                loginDialog.show(popup.activity.getSupportFragmentManager(), "GoogleDriveLogin");
                return;
            }
            case 6: {
                AdvancedFilePicker.FilePickerDialog dialog = (AdvancedFilePicker.FilePickerDialog) target;
                dialog.confirmSelection();
                return;
            }
            case 7: {
                LibraryFragment2 fragment = (LibraryFragment2) target;
                new ImportTask(fragment, fragment.mainActivity, fragment.comicAdapter.selectedItems).show();
                return;
            }
            case 8: {
                BatchCollectionDialog dialog = (BatchCollectionDialog) target;
                // The dialog becomes non-cancelable before the worker thread starts, so it cannot
                // be closed while collections are being assigned.
                dialog.setCancelable(false);
                dialog.rootView.findViewById(R.id.collectionsView).setVisibility(View.GONE);
                dialog.rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                ((ProgressBar) dialog.rootView.findViewById(R.id.deleteProgress)).setMax(dialog.comics.size());
                // The assignment runs on its own thread, so this click returns at once and the UI
                // thread stays free.
                new CollectionAssignThread(dialog).start();
                return;
            }
            case 9: {
                FavoriteDialog dialog = (FavoriteDialog) target;
                dialog.dismiss();
                return;
            }
            case 10: {
                BeAProDialog dialog = (BeAProDialog) target;
                Intent proIntent = new Intent(Intent.ACTION_VIEW);
                proIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=br.com.example.leitor_manga_pro"));
                // Passes a null options bundle to startActivity, so the store page opens with the
                // default transition.
                dialog.startActivity(proIntent, null);
                return;
            }
            case 11: {
                CollectionEditDialog dialog = (CollectionEditDialog) target;
                // The loading view is shown at once and hidden again only on the validation-error
                // path at the end; a save instead dismisses the dialog.
                dialog.loadingView.setVisibility(View.VISIBLE);
                TextInputLayout layout;
                int errorMessage;
                // The name is trimmed before the check, so a name of only spaces counts as empty
                // and gets the name error.
                if (TextUtils.isEmpty(dialog.nameLayout.getEditText().getText().toString().trim())) {
                    layout = dialog.nameLayout;
                    errorMessage = R.string.library_collection_name_not_empty;
                } else {
                    String tags = dialog.tagsLayout.getEditText().getText().toString().trim();
                    // every tag must start with '#'
                    boolean tagsValid = true;
                    // Tags are split on single spaces and each token must start with '#': "#a #b"
                    // passes, "#a b" fails on "b", and an empty tags field passes; two spaces in a
                    // row give an empty token, which fails.
                    if (tags != null && tags.length() != 0) {
                        for (String tag : tags.split(" ")) {
                            if (!tag.startsWith("#")) {
                                tagsValid = false;
                                break;
                            }
                        }
                    }
                    if (tagsValid) {
                        // The dialog closes before the write, and the trimmed form values are
                        // copied into the collection object, so the in-memory collection changes
                        // even if the database update fails.
                        dialog.dismiss();
                        dialog.collection.name = dialog.nameLayout.getEditText().getText().toString().trim();
                        dialog.collection.description = dialog.descriptionLayout.getEditText().getText().toString().trim();
                        dialog.collection.tags = dialog.tagsLayout.getEditText().getText().toString().trim();
                        LibraryDatabase database = KuroReaderApp.getInstance().database;
                        ComicCollection collection = dialog.collection;
                        try {
                            // The name is always written, while description and tag_filter are put
                            // only when non-null, so a null leaves that stored column as it is.
                            ContentValues values = new ContentValues();
                            values.put("name", collection.name);
                            String description = collection.description;
                            if (description != null) {
                                values.put("description", description);
                            }
                            String tagFilter = collection.tags;
                            if (tagFilter != null) {
                                values.put("tag_filter", tagFilter);
                            }
                            // The update targets only the collection row whose _id equals the
                            // collection's id.
                            String where = "_id=" + collection.id;
                            database.comicWriter.update("collection", values, where, null);
                        } catch (Exception e) {
                            // Any exception from the update is printed and clears success, so the
                            // error toast is shown instead of the success toast.
                            e.printStackTrace();
                            success = 0;
                        }
                        Context context = dialog.getContext();
                        if (success != 0) {
                            AlertToast.showToastText(context, R.drawable.ic_done, dialog.getString(R.string.library_collection_save_success),
                                    null);
                            // On success, a local broadcast carries UPDATE_BOOK_LIST under the
                            // "LibraryManagerService" extra so the library side can refresh its
                            // list.
                            Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
                            intent.putExtra("LibraryManagerService", LibraryAction.UPDATE_BOOK_LIST);
                            LocalBroadcastManager.getInstance(dialog.getContext()).sendBroadcast(intent);
                            return;
                        }
                        AlertToast.showToastText(context, R.drawable.ic_error_outline,
                                dialog.getString(R.string.library_collection_create_error), null);
                        return;
                    }
                    // Reached only when a tag token lacks '#', so the error goes on the tags
                    // field.
                    layout = dialog.tagsLayout;
                    errorMessage = R.string.library_collection_tags_invalid;
                }
                // The error appears under whichever field failed, and the loading view is hidden
                // so the user can correct the input and tap again.
                layout.setError(dialog.getString(errorMessage));
                dialog.loadingView.setVisibility(View.GONE);
                return;
            }
            case 12: {
                DeleteComicsDialog dialog = (DeleteComicsDialog) target;
                dialog.dismiss();
                return;
            }
            case 13: {
                FileActionDialog dialog = (FileActionDialog) target;
                dialog.startDeletion();
                return;
            }
            case 14:
                ((FolderManagerDialog) target).showAddFolderPanel(view);
                return;
        }
    }
}
