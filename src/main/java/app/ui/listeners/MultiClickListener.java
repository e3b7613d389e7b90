/*
 * One click listener shared by many screens, which picks its behaviour from the action code given
 * at construction. Each branch casts target and payload to the types it expects. Codes 0 to 9 open
 * a link, show a dialog, remove a folder, move a file picker, open the viewer with a cover
 * transition, cycle the library layout, start a metadata lookup, pick a language or start a sync;
 * any other code selects a vertical tab. The caller must pair each code with matching objects, or
 * the casts throw ClassCastException.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.AboutActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.AdvancedActionButton;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.VerticalTabLayout;

import com.google.android.material.button.MaterialButton;

import app.adapter.ComicViewHolder;
import app.dialogs.BeAProDialog;
import app.dialogs.EditorScrapingSheet;
import app.dialogs.FolderManagerDialog;
import app.dialogs.HostSelectionListener;
import app.dialogs.LanguageSelectorSheet;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.folders.SyncSetupDialog;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.LibraryFragment2;
import app.metadata.MetadataFetchTask;
import app.metadata.ScrapingHost;
import app.model.ComicBook;
import app.ui.AlertToast;
import app.util.StoragePaths;
import app.reader.ReaderMode;
import tables.ErrorCodeTables;
import app.language.LanguageItem;

import java.io.File;
import java.util.List;

public final class MultiClickListener implements View.OnClickListener {

    /**
     * The type this must have depends on action, and so does the type of payload.
     */
    public final Object target;
    public final Object payload;
    public final int action;

    public MultiClickListener(Object target, Object payload, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Actions 0 to 9 each have a branch below. Any other value falls through to the
        // tab-selection branch at the end.
        int i = action;
        // Action 0 opens the payload URL through ACTION_VIEW; if no app handles it, the platform
        // throws ActivityNotFoundException, which is not caught here.
        if (i == 0) {
            AboutActivity host = (AboutActivity) target;
            String url = (String) payload;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            host.startActivity(intent);
        }

        else if (i == 1) {
            FlexMainActivity host = (FlexMainActivity) target;
            BeAProDialog.newInstance().show(host.getSupportFragmentManager(), "dialog_pro");
        }

        else if (i == 2) {
            SAFMigrationAndroid11Activity.FolderAdapter host = (SAFMigrationAndroid11Activity.FolderAdapter) target;
            FolderEntry folder = (FolderEntry) payload;
            // indexOf must run before remove, because once the folder is gone it returns -1 and
            // the adapter would be told the wrong position.
            host.notifyItemRemoved(host.folders.indexOf(folder));
            host.folders.remove(folder);

            // The same entry is removed from a new FolderManager's entries and saved; List.remove
            // matches by equals, so the entry must compare equal.
            FolderManager folderManager = new FolderManager();
            folderManager.entries.remove(folder);
            folderManager.save();

            // Removing the last folder leaves this screen empty, so it opens FlexMainActivity and
            // finishes itself, staying off the back stack.
            if (host.folders.isEmpty()) {
                host.activity.startActivity(new Intent(host.activity, FlexMainActivity.class));
                host.activity.finish();
            }
        }

        else if (i == 3) {
            AdvancedFilePicker.FilePickerDialog host = (AdvancedFilePicker.FilePickerDialog) target;
            List<StoragePaths.StorageVolumeInfo> volumes = (List<StoragePaths.StorageVolumeInfo>) payload;
            // Action 3 moves the picker to the first listed volume; an empty list makes get(0)
            // throw IndexOutOfBoundsException.
            host.navigateTo(new File(volumes.get(0).path));
        }

        else if (i == 4) {
            ComicCategoryFragment host = (ComicCategoryFragment) target;
            ComicBook comic = (ComicBook) payload;

            int position = host.comics.indexOf(comic);
            FlexMainActivity activity = host.activity;
            try {
                // A null holder means the row is not laid out, so the list scrolls to it first;
                // the position also goes to the exit shared-element callback. Any failure here is
                // ignored, so the viewer still opens.
                if (host.comicList.findViewHolderForAdapterPosition(position) == null) {
                    host.comicList.getLayoutManager().scrollToPosition(position);
                }
                ComicCategoryFragment.CoverTransitCallback callback = new ComicCategoryFragment.CoverTransitCallback(host, position);
                ActivityCompat.setExitSharedElementCallback(activity, callback);
            } catch (Exception e) {
            }

            Intent viewer = new Intent(host.context, ViewerActivity.class);
            viewer.putExtra("mode", ReaderMode.MODE_LIBRARY);

            // The full list goes to the app singleton rather than into the intent, while the
            // chosen comic, its cover and its formatted title travel as extras.
            KuroReaderApp.getInstance().setPendingItems(host.comics);
            viewer.putExtra("comic_data", comic);
            viewer.putExtra("cover", comic.cover);
            viewer.putExtra("title", Utils.formatVolumeTitle(comic));
            try {
                // Only a ComicViewHolder supplies the cover view shared under the name
                // cover_transit. If building the scene transition throws, the viewer starts with
                // no options and so with no shared-element animation.
                RecyclerView.ViewHolder holder = host.comicList.findViewHolderForAdapterPosition(position);
                Pair<View, String> pair;
                if (holder instanceof ComicViewHolder) {
                    ComicViewHolder comicHolder = (ComicViewHolder) holder;
                    pair = new Pair<>(comicHolder.coverImage, "cover_transit");
                } else {
                    pair = null;
                }
                host.startActivity(viewer, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair).toBundle());
            } catch (Exception e) {
                host.startActivity(viewer, null);
            }
        }

        else if (i == 5) {
            LibraryFragment2 host = (LibraryFragment2) target;
            CircleButton button = (CircleButton) payload;
            int scrollToPosition = 0;
            // Action 5 cycles the mode 2, 1, 3 and back to 2, showing the icon for the new mode
            // and saving it under library_list_mode. Example: in mode 1 a click sets mode 3, shows
            // the list icon and drops the grid to one column. Any other mode value only resets the
            // adapter below.
            if (host.listModeIndex == 2) {
                button.setIcon(R.drawable.ic_view_grid_expanded_outline);
                host.listModeIndex = 1;
                KuroReaderApp.getInstance().prefs.setIntPref("library_list_mode", ErrorCodeTables.ordinal(host.listModeIndex));
                if (host.comicList != null) {
                    RecyclerView.LayoutManager lm = host.comicList.getLayoutManager();
                    if (lm instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
                        // The first visible item is read before the span changes so it can be
                        // scrolled back to after the adapter is set again.
                        scrollToPosition = gridLayoutManager.findFirstVisibleItemPosition();
                        gridLayoutManager.setSpanCount(host.computeColumnCount(host.listModeIndex));
                    }
                }
            } else if (host.listModeIndex == 1) {
                button.setIcon(R.drawable.ic_view_list_outline);
                host.listModeIndex = 3;
                KuroReaderApp.getInstance().prefs.setIntPref("library_list_mode", ErrorCodeTables.ordinal(host.listModeIndex));
                if (host.comicList != null) {
                    RecyclerView.LayoutManager lm = host.comicList.getLayoutManager();
                    if (lm instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
                        scrollToPosition = gridLayoutManager.findFirstVisibleItemPosition();
                        // Mode 3 is a one-column list on the same GridLayoutManager, so no layout
                        // manager swap is needed.
                        gridLayoutManager.setSpanCount(1);
                    }
                }
            } else if (host.listModeIndex == 3) {
                button.setIcon(R.drawable.ic_view_grid_outline);
                host.listModeIndex = 2;
                KuroReaderApp.getInstance().prefs.setIntPref("library_list_mode", ErrorCodeTables.ordinal(host.listModeIndex));
                if (host.comicList != null) {
                    RecyclerView.LayoutManager lm = host.comicList.getLayoutManager();
                    if (lm instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
                        scrollToPosition = gridLayoutManager.findFirstVisibleItemPosition();
                        gridLayoutManager.setSpanCount(host.computeGridColumns());
                    }
                }
            }
            if (host.comicList != null) {
                host.comicList.setAdapter(host.comicAdapter);
            }
            // Position 0, or -1 when nothing is visible, needs no restore. Otherwise the scroll is
            // posted 2 ms later on a Handler bound to this thread's looper; for example, a first
            // visible item of 24 is scrolled back to 24.
            if (scrollToPosition > 0) {
                Handler handler = new Handler();
                handler.postDelayed(new LibraryFragment2.ScrollToPositionRunnable(host, scrollToPosition), 2);
            }
        }

        else if (i == 6) {
            EditorScrapingSheet host = (EditorScrapingSheet) target;
            MaterialButton materialButton = (MaterialButton) payload;
            // Action 6 disables the button and shows the loading text before the lookup. The
            // button is handed to the listener, and this method re-enables it only if setup fails.
            materialButton.setEnabled(false);
            materialButton.setText(R.string.edit_scrap_generate_loading);
            try {
                // The scraping host is chosen by the filter field's text, and the task is built
                // from that host and its endpoint without being kept.
                ScrapingHost scrapingHost = host.hostRegistry.findHost(host.filterText.getText().toString());
                HostSelectionListener listener = new HostSelectionListener(host, materialButton);
                new MetadataFetchTask(scrapingHost, scrapingHost.endpoint, listener);
            } catch (Exception ex) {
                // Any exception while choosing the host or building the task restores the button;
                // a toast appears only when the exception has a message, passed through
                // resolveError for its text.
                materialButton.setEnabled(true);
                materialButton.setText(R.string.edit_scrap_generate);
                if (ex.getMessage() != null) {
                    AlertToast.showToastText(
                            host.getContext(),
                            R.drawable.ic_error_outline,
                            host.getString(R.string.error),
                            host.resolveError(ex.getMessage())
                    );
                }
                ex.printStackTrace();
            }
        }

        else if (i == 7) {
            LanguageSelectorSheet.LanguageAdapter host = (LanguageSelectorSheet.LanguageAdapter) target;
            LanguageItem languageItem = (LanguageItem) payload;

            // Action 7 does nothing without a listener. If there is one, it must be a
            // MultiCallbackDispatcher whose target is a MetadataEditActivity, or the casts throw
            // ClassCastException.
            if (host.listener != null) {
                int title = languageItem.displayName;
                String code = languageItem.code;
                TextView textView = ((MetadataEditActivity) ((MultiCallbackDispatcher) host.listener).target).findViewById(R.id.edit_comic_language_value);
                textView.setVisibility(View.VISIBLE);
                // displayName is an int, so setText reads it as a string resource id; the language
                // code is kept in the view's tag, then the sheet closes.
                textView.setText(title);
                textView.setTag(code);
                host.sheet.dismiss();
            }
        }

        else if (i == 8) {
            FolderManagerDialog.FolderAdapter host = (FolderManagerDialog.FolderAdapter) target;
            FolderEntry folder = (FolderEntry) payload;

            // Action 8 removes the folder from this dialog's adapter and refreshes it, then
            // removes and saves it through a new FolderManager, as action 2 does.
            host.remove(folder);
            host.notifyDataSetChanged();

            FolderManager folderManager = new FolderManager();
            folderManager.entries.remove(folder);
            folderManager.save();

            if (host.getCount() == 0) {
                host.dialog.rootView.findViewById(R.id.nofolder_tip).setVisibility(View.VISIBLE);
            }
        }

        else if (i == 9) {
            SyncSetupDialog host = (SyncSetupDialog) target;
            View view2 = (View) payload;
            host.startSync(view2, 2);
        }

        else {
            VerticalTabLayout host = (VerticalTabLayout) target;
            View view2 = (View) payload;

            // All children are walked, but only AdvancedActionButton children change: the clicked
            // one is checked and every other one unchecked. selectedIndex counts all children, so
            // if the first child is not a button, clicking the second child stores 1.
            for (int i2 = 0; i2 < host.getChildCount(); i2++) {
                View child = host.getChildAt(i2);

                if (child instanceof AdvancedActionButton) {
                    AdvancedActionButton tabButton = (AdvancedActionButton) child;

                    if (child == view2) {
                        host.selectedIndex = i2;
                        view2.getId();

                        // The pager follows only when hasPendingSelection is set and a pager
                        // exists; the listener receives the same child index.
                        if (host.hasPendingSelection && host.viewPager != null) {
                            host.viewPager.setCurrentItem(host.selectedIndex);
                        }

                        if (host.selectionListener != null) {
                            host.selectionListener.onSelectionChanged(i2);
                        }
                    }

                    tabButton.setChecked(child == view2);
                }
            }
        }
    }
}
