/*
 * Runs one screen action per button click. The actions include opening the store page or a
 * document chooser, saving the reader button layout to preferences, dismissing or refreshing file
 * pickers, opening library tasks and dialogs, starting comic deletions, creating a collection
 * after checking its name and tags, and flagging a sync worker to cancel. Each branch reads its
 * owner's public fields directly, so those fields must be set up before the click. Nothing is kept
 * between clicks. Within this file, only the collection branch queries the database and sends a
 * library refresh broadcast.
 */
package app.ui.listeners;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.telbetix.leitor_manga.AboutActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerSetupActivity;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;

import com.google.android.material.textfield.TextInputLayout;

import app.database.LibraryDatabase;
import app.dialogs.CollectionCreateDialog;
import app.dialogs.CollectionListDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.DeleteComicsTask;
import app.dialogs.DeleteComicsThread;
import app.dialogs.FavoriteDialog;
import app.dialogs.FileActionDialog;
import app.dialogs.FolderManagerDialog;
import app.folders.SyncSetupDialog;
import app.library.ui.ClearRecentsClickListener;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.ComicInfoFragment;
import app.library.ui.HistoryFragment;
import schema.CollectionColumns;
import app.service.LibraryAction;
import app.ui.AlertToast;

/**
 * One click listener serves many screens, and kind selects the branch. owner must be the type that
 * branch casts to, or the click throws ClassCastException. Kinds 15 and above, and any unlisted
 * value, do nothing.
 */
public final class ButtonActionListener implements View.OnClickListener {

    /**
     * The screen or dialog that the chosen branch casts to and reads fields from. It stays
     * referenced for as long as the listener lives.
     */
    public final Object owner;
    /**
     * Fixed at construction, so a given instance always performs the same action on every click.
     */
    public final int kind;

    @Override
    public void onClick(View view) {
        switch(kind) {
            case 0:
                AboutActivity about = (AboutActivity) owner;
                int defaultFlags = AboutActivity.defaultFlags;
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                // The app's own package name is appended to the store details URL, so the page
                // opened belongs to whatever package is running.
                String url = "https://play.google.com/store/apps/details?id=" + about.getPackageName();
                rateIntent.setData(Uri.parse(url));
                // With ACTION_VIEW the system picks a handler for the URL, and startActivity
                // throws ActivityNotFoundException if no installed app can open it.
                about.startActivity(rateIntent);
                break;
            case 1:
                FlexMainActivity main = (FlexMainActivity) owner;
                int INITIAL_PAGE = FlexMainActivity.INITIAL_PAGE;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                // The picked document comes back through main's onActivityResult with request code
                // 113, so that handler must test for the same code.
                main.startActivityForResult(Intent.createChooser(intent, "Select comic"), 113);
                break;
            case 2:
                ViewerSetupActivity activity = (ViewerSetupActivity) owner;
                // Iterate through the list and add the keys and location to the preference
                StringBuilder orderedList = new StringBuilder();
                // Each layout adds its own zone code: 0 for allButtonsLayout, 1 for topBarLayout,
                // 2 for middleBarLayout. Children without a tag are skipped, and child order
                // within each layout becomes the saved order. For example, tags zoom and menu in
                // allButtonsLayout and page in topBarLayout give zoom:0;menu:0;page:1;.
                for(int i = 0; i < activity.allButtonsLayout.getChildCount(); i++) {
                    if(activity.allButtonsLayout.getChildAt(i).getTag() != null) {
                        orderedList.append(activity.allButtonsLayout.getChildAt(i).getTag()).append(":0;");
                    }
                }
                for(int i = 0; i < activity.topBarLayout.getChildCount(); i++) {
                    if(activity.topBarLayout.getChildAt(i).getTag() != null) {
                        orderedList.append(activity.topBarLayout.getChildAt(i).getTag()).append(":1;");
                    }
                }
                for(int i = 0; i < activity.middleBarLayout.getChildCount(); i++) {
                    if(activity.middleBarLayout.getChildAt(i).getTag() != null) {
                        orderedList.append(activity.middleBarLayout.getChildAt(i).getTag()).append(":2;");
                    }
                }
                // Write to preferences
                KuroReaderApp.getInstance().prefs.putString("reader_buttons_position", orderedList.toString());
                // Mark as changed and notify the user
                activity.buttonsChanged = true;
                AlertToast.showToast(activity, R.drawable.ic_save_outline, R.string.set_buttons_position_saved, 0);
                break;
            case 4:
                AdvancedFilePicker.FilePickerDialog picker = (AdvancedFilePicker.FilePickerDialog) owner;
                int REQUEST_INDEX = AdvancedFilePicker.FilePickerDialog.REQUEST_INDEX;
                // Hide dialog
                picker.dismiss();
                break;
            case 5:
                AdvancedFilePickerBrowser browser = (AdvancedFilePickerBrowser) owner;
                browser.onRefresh();
                break;
            case 6:
                ComicCategoryFragment category = (ComicCategoryFragment) owner;
                int DEFAULT_INDEX = ComicCategoryFragment.DEFAULT_INDEX;
                // The task is handed the adapter's selectedComics, so the selection must already
                // be filled in when this button is clicked.
                app.library.ui.CategoryLoadTask task = new app.library.ui.CategoryLoadTask(category, category.activity, category.adapter.selectedComics);
                task.show();
                break;
            case 7:
                ComicInfoFragment info = (ComicInfoFragment) owner;
                CollectionListDialog newDialog = CollectionListDialog.newInstance(info.comic);
                // The dialog goes into the activity's fragment manager under the tag
                // manage_collection_dialog, not the fragment's child manager.
                newDialog.show(info.activity.getSupportFragmentManager(), "manage_collection_dialog");
                break;
            case 8:
                HistoryFragment history = (HistoryFragment) owner;
                // "No" has no listener, and "Yes" runs ClearRecentsClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(history.activity);
                // Title
                builder.setTitle(R.string.tab_recent_clean_list_title);
                // Message
                builder.setMessage(R.string.tab_recent_clean_list_desc);
                builder.setIcon(R.drawable.ic_delete_outline);
                builder.setNegativeButton(android.R.string.no, null);
                ClearRecentsClickListener listener = new ClearRecentsClickListener(history);
                // Positive button
                builder.setPositiveButton(android.R.string.yes, listener);
                AlertDialog dialogD = builder.create();
                dialogD.show();
                break;
            case 9:
                // Cancelling is turned off first so the dialog cannot be closed while the deletion
                // it starts is running.
                FavoriteDialog favoriteDialog = (FavoriteDialog) owner;
                // Disable cancelling
                favoriteDialog.setCancelable(false);
                // Show loading view
                favoriteDialog.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                ((TextView)favoriteDialog.findViewById(R.id.loading_text)).setText(R.string.please_wait);
                ((ProgressBar)favoriteDialog.findViewById(R.id.deleteProgress)).setMax(favoriteDialog.comics.size());
                // Start thread
                DeleteComicsTask task2 = new DeleteComicsTask(favoriteDialog);
                // The task starts only after the progress layout is shown and the bar's maximum is
                // set to comics.size().
                task2.start();
                break;
            case 10:
                CollectionCreateDialog collectionDialog = (CollectionCreateDialog) owner;
                // error and wantedLayout record the message and the input it belongs to. Each
                // failing check sets both before falling through to setError below, while the
                // success path leaves the switch before reaching it.
                TextInputLayout wantedLayout = null;
                int error = 0;
                String name = collectionDialog.nameInput.getEditText().getText().toString().trim();
                // The name is trimmed first, so a name made only of spaces counts as empty.
                if(TextUtils.isEmpty(name)) {
                    error = R.string.library_collection_name_not_empty;
                    wantedLayout = collectionDialog.nameInput;
                } else {
                    // Validate if the name is not already in use
                    LibraryDatabase collectionDatabase = KuroReaderApp.getInstance().database;
                    name = collectionDialog.nameInput.getEditText().getText().toString().trim();
                    // sqlEscapeString wraps the name in single quotes and doubles any quote
                    // inside, so O'Neil becomes 'O''Neil' and the name is compared as a literal.
                    String selection = "name= " + DatabaseUtils.sqlEscapeString(name);
                    Cursor cursor = collectionDatabase.comicReader.query("collection", CollectionColumns.collectionColumns,
                            selection, null, null, null, null);
                    // Only the row count is used, and the cursor is closed at once. Any match, one
                    // row or more, marks the name as already taken.
                    int count = cursor.getCount();
                    cursor.close();
                    boolean exists = count != 0;
                    if(exists) {
                        error = R.string.library_collection_name_already_exists;
                        wantedLayout = collectionDialog.nameInput;
                    } else {
                        //
                        // VALID - HERE WE NEED TO CHECK IF THE TAGS ARE VALID OR NOT
                        // (if they are not empty they must start with #)
                        //
                        String tagFilter = collectionDialog.tagsInput.getEditText().getText().toString().trim();
                        boolean isValid = true;
                        // If the tagFilter is null or empty it means ALL files
                        if(tagFilter != null && tagFilter.length() != 0) {
                            // Tags are split on single spaces and every piece must start with #.
                            // For example, #action #drama passes, while #action drama fails at
                            // drama. Two spaces in a row leave an empty piece, which also fails.
                            String[] tags = tagFilter.split(" ");
                            for (String tag : tags) {
                                if (!tag.startsWith("#")) {
                                    isValid = false;
                                    break;
                                }
                            }
                        }
                        // The dialog is dismissed before the insert, so a failed insert is
                        // reported only by the error toast.
                        if(isValid) {
                            // Valid
                            collectionDialog.dismiss();
                            // Add to database
                            LibraryDatabase database = KuroReaderApp.getInstance().database;
                            String nameInput = collectionDialog.nameInput.getEditText().getText().toString().trim();
                            String descriptionInput = collectionDialog.descriptionInput.getEditText().getText().toString().trim();
                            tagFilter = collectionDialog.tagsInput.getEditText().getText().toString().trim();
                            // res turns false on any exception while building the values or
                            // inserting, and that selects the error toast instead of the refresh.
                            boolean res = true;
                            try {
                                ContentValues values = new ContentValues();
                                values.put("name", nameInput);
                                // description and tag_filter are put only when non-empty, so blank
                                // inputs leave those columns out of the insert.
                                if(descriptionInput != null && descriptionInput.length() != 0) {
                                    values.put("description", descriptionInput);
                                }
                                if(tagFilter != null && tagFilter.length() != 0) {
                                    values.put("tag_filter", tagFilter);
                                }
                                database.comicWriter.insert("collection", "null", values);
                            } catch(Exception e) {
                                e.printStackTrace();
                                res = false;
                            }
                            if(res) {
                                AlertToast.showToastText(collectionDialog.getContext(), R.drawable.ic_done,
                                        collectionDialog.getString(R.string.library_collection_create_success), null);
                                // Need to update the book list
                                Intent bookListIntent = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
                                bookListIntent.putExtra("LibraryManagerService",
                                        LibraryAction.UPDATE_BOOK_LIST);
                                // The refresh broadcast is sent only after a successful insert. It
                                // goes through LocalBroadcastManager, so only receivers registered
                                // in this process for that action receive it, with
                                // LibraryManagerService set to UPDATE_BOOK_LIST.
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(collectionDialog.getContext());
                                localBroadcastManager.sendBroadcast(bookListIntent);
                            } else {
                                AlertToast.showToastText(collectionDialog.getContext(), R.drawable.ic_error_outline,
                                        collectionDialog.getString(R.string.library_collection_create_error), null);
                            }
                            // Leaving the switch here stops the success path from reaching
                            // setError below.
                            break;
                        }
                        // Reached only when a tag fails the # check, because a valid result has
                        // already broken out above.
                        error = R.string.library_collection_tags_invalid;
                        wantedLayout = collectionDialog.tagsInput;
                    }
                }
                // If it comes here it's not valid
                wantedLayout.setError(collectionDialog.getString(error));
                break;
            case 11:
                DeleteComicsDialog deleteDialog = (DeleteComicsDialog) owner;
                int DEFAULT_VALUE = DeleteComicsDialog.DEFAULT_VALUE;
                deleteDialog.setCancelable(false);
                // Unlike the FavoriteDialog branch, views are found through rootView and no
                // loading text is set.
                deleteDialog.rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                ((ProgressBar)deleteDialog.rootView.findViewById(R.id.deleteProgress)).setMax(deleteDialog.comics.size());
                // The thread starts only after cancelling is off and the progress bar's maximum
                // equals the number of comics.
                DeleteComicsThread thread = new DeleteComicsThread(deleteDialog);
                thread.start();
                break;
            case 12:
                FileActionDialog actionDialog = (FileActionDialog) owner;
                int DEFAULT_VALUE2 = FileActionDialog.DEFAULT_VALUE;
                actionDialog.startDeletion();
                break;
            case 13:
                FolderManagerDialog managerDialog = (FolderManagerDialog) owner;
                managerDialog.showAddFolderPanel(view);
                break;
            case 14:
                SyncSetupDialog setupDialog = (SyncSetupDialog) owner;
                // The label changes right away, but the worker only has its cancelled flag set.
                // When syncWorker is null, only the label changes.
                setupDialog.actionButton.setText(R.string.canceling);
                if(setupDialog.syncWorker != null) {
                    setupDialog.syncWorker.cancelled = true;
                }
                break;
        }
    }

    /**
     * Arguments are stored as given. Nothing checks that owner matches kind until a click performs
     * the cast.
     */
    public ButtonActionListener(Object a, int b) {
        kind = b;
        owner = a;
    }
}
