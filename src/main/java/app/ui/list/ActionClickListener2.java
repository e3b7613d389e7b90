/*
 * Runs one of several click actions, chosen by the type given at construction, and casts subject
 * and data to the objects that action expects. Type 0 forwards a file row's context click to the
 * file adapter's listener. Type 1 opens a comic in ViewerActivity with a shared-element cover
 * transition. Type 2 toggles a filter button and swaps the filter text field with the grid mode
 * control, type 3 flips a folder's visibility and persists it, and any other type starts a sync
 * from a setup dialog. Subject and data must match the type, or the casts throw
 * ClassCastException.
 */
package app.ui.list;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.dialogs.FolderManagerDialog;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.folders.SyncSetupDialog;
import app.library.ui.EmptyMapCallback;
import app.library.ui.LibraryCallbacks;
import app.library.ui.LibraryFragment;
import app.model.ComicBook;
import app.model.FileNameParser;
import app.reader.ReaderMode;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

public final class ActionClickListener2 implements View.OnClickListener {

    public final Object subject;
    public final Object data;

    public ActionClickListener2(Object subject, Object data, int type) {
        this.type = type;
        this.subject = subject;
        this.data = data;
    }

    /**
     * Picks the branch in onClick; any value other than 0 to 3 falls through to the sync branch.
     */
    public final int type;

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                FileListAdapter adapter = (FileListAdapter) subject;
                FileItem entry = (FileItem) data;
                adapter.listener.onItemContextClick(v, entry);
                break;
            case 1:
                ComicListAdapter comicAdapter = (ComicListAdapter) subject;
                ComicBook defaultCover = (ComicBook) data;

                // This listener must be a LibraryCallbacks, because its outer fragment supplies
                // the activity for the intent, the transition and startActivity.
                ComicListAdapter.ComicListCallbacks listener = comicAdapter.listener;

                // A nonzero serieId sends the whole ComicBook. Otherwise a FileItem is rebuilt
                // from filepath and given the stored fileSize.
                boolean remote = defaultCover.serieId != 0;
                LibraryCallbacks callback = (LibraryCallbacks) listener;
                EmptyMapCallback emptyMapCallback = new EmptyMapCallback();
                callback.outer.activity.setExitSharedElementCallback(emptyMapCallback);

                Intent intent = new Intent(callback.outer.activity, ViewerActivity.class);
                intent.putExtra("mode", remote ? ReaderMode.MODE_RECENT_LIB : ReaderMode.MODE_RECENT_FILE);
                if (remote) {
                    intent.putExtra("comic_data", defaultCover);
                } else {
                    FileItem fileEntry = FileItem.parse(defaultCover.filepath);
                    fileEntry.size = defaultCover.fileSize;
                    intent.putExtra("file_header", fileEntry);
                }
                intent.putExtra("cover", defaultCover.cover);
                String f2 = Utils.formatBookTitle(FileNameParser.parse(defaultCover.filename), defaultCover.getFile());
                intent.putExtra("title", f2);
                // Resets the app instance's pending position to -1 and its pending items to null
                // before the viewer starts, so no earlier pending list is handed over.
                KuroReaderApp.getInstance().pendingPosition = -1;
                KuroReaderApp.getInstance().setPendingItems(null);

                // The shared element is the comic_cover view inside the clicked row; the viewer
                // must use the same "cover_transit" name for the cover to animate across.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(callback.outer.activity, v.findViewById(R.id.comic_cover), "cover_transit");

                callback.outer.startActivity(intent, options.toBundle());
                break;
                
            case 2:
                CircleButton filterBtn = (CircleButton) subject;
                View libLayout = (View) data;
                // Inverts the checked state, and the new state picks the visible view: checked
                // shows the filter text and hides grid mode, unchecked does the reverse.
                filterBtn.setChecked(filterBtn.checked == false);

                boolean visible = filterBtn.checked;
                libLayout.findViewById(R.id.filter_text_view).setVisibility(visible? View.VISIBLE : View.GONE);
                libLayout.findViewById(R.id.grid_mode).setVisibility(visible? View.GONE : View.VISIBLE);
                EditText filterTextView = (EditText) libLayout.findViewById(R.id.filter_text_view);
                // The filter text is emptied on every toggle, both when it opens and when it
                // hides.
                filterTextView.setText("");
                break;
            case 3:
                ImageView icon = (ImageView) subject;
                FolderEntry folder = (FolderEntry) data;

                folder.visible = !folder.visible;
                icon.setImageResource(
                folder.visible ? R.drawable.ic_visibility : R.drawable.ic_visibility_off);

                FolderManager folderManager = new FolderManager();

                // indexOf matches by equals on a freshly loaded FolderManager; when no entry
                // matches, nothing is saved, though the flag and icon have already changed.
                int i = folderManager.entries.indexOf(folder);
                if (i != -1) {
                    folderManager.entries.set(i, folder);
                    folderManager.save();
                }
                break;
            default:
                SyncSetupDialog syncDialog = (SyncSetupDialog) subject;
                View view = (View) data;
                syncDialog.startSync(view, 3);
                break;
        }

    }

}
