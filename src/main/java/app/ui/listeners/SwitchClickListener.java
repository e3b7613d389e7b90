/*
 * Routes a view click to one of nine handlers, chosen by an integer fixed at construction. Target
 * and argument are untyped, and each branch casts them to the types its case expects, so a wrong
 * pairing fails with a ClassCastException only when the click happens. The handlers request
 * storage or folder access, jump the reader to a bookmark or table-of-contents entry, toggle a
 * comic's favorite state, open a delete dialog, dismiss a hint fragment, or open a folder picker.
 */
package app.ui.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.fragment.FileInfoFragment;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorRelay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.ui.list.BookmarkAdapter;
import app.ui.list.TableOfContentsAdapter;
import reader.ReaderFragment;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.LibraryFragment2;
import app.library.ui.ComicInfoFragment;
import app.dialogs.BookmarksFragment;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.TableOfContentsSheet;
import app.model.Bookmark;
import app.model.ChapterList;
import app.archive.ComicReader;
import app.reader.actions.BookmarkAction;
import app.reader.actions.TocButton;

/** Click listener that runs one of several handlers, selected by {@code action}. */
public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Values 0 to 8 pick an explicit case; any other value, negatives included, runs the default
     * folder-picker branch.
     */
    public final int action;
    /**
     * Receiver of the action; each case casts it to a different concrete type.
     */
    public final Object target;
    /**
     * Second input for the handler, such as a path, a button, a fragment manager or an activity,
     * depending on the case.
     */
    public final Object argument;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                PermissionManagerActivity.requestWriteAccess((PermissionManagerActivity) target, (String) argument);
                break;
            case 1:
                PermissionManagerActivity.saveStorageMode((PermissionManagerActivity) target, (CheckableViewGroup) argument);
                break;
            case 2: {
                SAFMigrationAndroid11Activity safMigrationAndroid11Activity = (SAFMigrationAndroid11Activity) target;
                String path = (String) argument;
                safMigrationAndroid11Activity.requestFolderAccess(path, true);
                break;
            }
            case 3: {
                BookmarkAdapter bookmarkAdapter = (BookmarkAdapter) target;
                Bookmark bookmark = (Bookmark) argument;
                // Walks a chain of listener objects, casting each one to a concrete type, so it
                // works only when the adapter's listener was built as a ReaderFragmentBinding
                // whose action listener is a MultiActionListener.
                BookmarksFragment.BookmarkActionListener bookmarkActionListener = ((BookmarksFragment.ReaderFragmentBinding) bookmarkAdapter.listener).fragment.actionListener;
                // Used as a 1-based page number, since the spread lookup below subtracts one to
                // get a zero-based index.
                int p = bookmark.pageCount;
                MultiActionListener multiActionListener = (MultiActionListener) bookmarkActionListener;
                BookmarkAction viewsTarget = (BookmarkAction) multiActionListener.target;
                BookmarksFragment talesTarget = (BookmarksFragment) multiActionListener.extra;
                // The bookmarks sheet is dismissed before the reader navigates, unlike case 4,
                // which dismisses after.
                talesTarget.dismiss();
                ReaderFragment target2 = (ReaderFragment) viewsTarget.fragment;
                ComicReader pageModel = target2.pageModel;
                // In double-page mode the page number is mapped to its spread
                if (target2.doublePage) {
                    // Converts to a zero-based index, looks up the spread, then returns to
                    // 1-based: for page 5, findSpreadIndex(4) is called, and if it returns 2, p
                    // becomes 3.
                    p = pageModel.findSpreadIndex(p - 1) + 1;
                }
                ((ReaderFragment) viewsTarget.fragment).goToPage(p);
                ((ReaderFragment) viewsTarget.fragment).selectThumbnail(p, false);
                break;
            }
            case 4: {
                TableOfContentsAdapter tableOfContentsAdapter = (TableOfContentsAdapter) target;
                ChapterList.Marker marker = (ChapterList.Marker) argument;
                TableOfContentsSheet tableOfContentsSheet = (TableOfContentsSheet) ((MultiCallbackDispatcher) tableOfContentsAdapter.listener).target;
                TableOfContentsSheet.TocListener tocListener = tableOfContentsSheet.listener;
                // The marker index is zero-based, so index 0 becomes page 1, matching the
                // numbering passed to updatePage.
                int p = marker.index + 1;
                TocButton themeColorsTarget = (TocButton) ((DispatchListener) tocListener).x;
                ReaderFragment target3 = (ReaderFragment) themeColorsTarget.fragment;
                // In double-page mode the page number is mapped to its spread
                if (target3.doublePage) {
                    ComicReader pageModel = target3.pageModel;
                    p = pageModel.findSpreadIndex(p - 1) + 1;
                }
                ((ReaderFragment) themeColorsTarget.fragment).updatePage(p, false, false);
                ((ReaderFragment) themeColorsTarget.fragment).selectThumbnail(p, false);
                // Dismissed only after the reader has been moved and its thumbnail selected.
                tableOfContentsSheet.dismiss();
                break;
            }
            case 5: {
                ComicCategoryFragment.ComicPopupMenu comicPopupMenuVar = (ComicCategoryFragment.ComicPopupMenu) target;
                CircleButton button = (CircleButton) argument;
                // Flips the flag and stamps lastRead in whole seconds, since milliseconds divided
                // by 1000 gives seconds, before saving to the database and updating the button.
                comicPopupMenuVar.comic.favorite = !comicPopupMenuVar.comic.favorite;
                comicPopupMenuVar.comic.lastRead = System.currentTimeMillis() / 1000L;
                // The database is written before the icon and tooltip change, and the app-wide
                // item update runs last, so listeners see the persisted state.
                KuroReaderApp.getInstance().database.updateFavorite(comicPopupMenuVar.comic);
                button.setIcon(comicPopupMenuVar.comic.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
                button.setTooltip(comicPopupMenuVar.comic.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
                KuroReaderApp.getInstance().applyItemUpdate(comicPopupMenuVar.comic);
                break;
            }
            case 6: {
                LibraryFragment2.ComicPopupMenu comicPopupMenuVar2 = (LibraryFragment2.ComicPopupMenu) target;
                CircleButton button = (CircleButton) argument;
                // Same toggle as case 5, applied to the library screen's popup menu.
                comicPopupMenuVar2.comic.favorite = !comicPopupMenuVar2.comic.favorite;
                comicPopupMenuVar2.comic.lastRead = System.currentTimeMillis() / 1000L;
                KuroReaderApp.getInstance().database.updateFavorite(comicPopupMenuVar2.comic);
                button.setIcon(comicPopupMenuVar2.comic.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
                button.setTooltip(comicPopupMenuVar2.comic.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite);
                KuroReaderApp.getInstance().applyItemUpdate(comicPopupMenuVar2.comic);
                break;
            }
            case 7: {
                ComicInfoFragment comicInfoFragment = (ComicInfoFragment) target;
                FragmentManager childFragmentManager = (FragmentManager) argument;
                // Wraps the single comic in a mutable list, because the dialog factory takes a
                // list of comics.
                DeleteComicsDialog deleteComicsDialog = DeleteComicsDialog.newInstance(new ArrayList(Collections.singletonList(comicInfoFragment.comic)));
                // Fails with a NullPointerException before any dialog is created or shown if no
                // child fragment manager was passed.
                Objects.requireNonNull(childFragmentManager);
                // The options callback is a DispatchListener bound to the child fragment manager
                // with action code 10.
                deleteComicsDialog.optionsView = new DispatchListener(childFragmentManager, 10);
                // Shown on the parent fragment manager under the tag "batch_delete".
                deleteComicsDialog.show(comicInfoFragment.getParentFragmentManager(), "batch_delete");
                break;
            }
            case 8: {
                FileInfoFragment fileInfoFragment = (FileInfoFragment) target;
                View hintView = (View) argument;
                // Hides the hint and stores a preference flag, then removes this fragment from its
                // parent manager.
                hintView.setVisibility(View.GONE);
                KuroReaderApp.getInstance().prefs.putString("file_long_click", "1");
                FragmentManager fragmentManager = fileInfoFragment.getParentFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fileInfoFragment);
                // commit() schedules the removal asynchronously; it is not applied immediately.
                fragmentTransaction.commit();
                break;
            }
            default: {
                FolderSelectorView folderSelectorView = (FolderSelectorView) target;
                FragmentActivity fragmentActivity = (FragmentActivity) argument;
                int DEFAULT_MODE = FolderSelectorView.DEFAULT_MODE;
                // Throws a NullPointerException if the target view is missing, before the picker
                // is built.
                Objects.requireNonNull(folderSelectorView);
                FolderSelectorView.FolderPickerDialogFragment newInstance = new FolderSelectorView.FolderPickerDialogFragment();
                // Style 0 is DialogFragment.STYLE_NORMAL, combined with the app's design dialog
                // theme.
                newInstance.setStyle(0, R.style.CurrentTheme_DesignDialog);
                // The picker reports the chosen folder through a relay that wraps this selector
                // view.
                newInstance.folderListener = new FolderSelectorRelay(folderSelectorView);
                // Shown without a tag on the activity's support fragment manager.
                newInstance.show(fragmentActivity.getSupportFragmentManager(), null);
                break;
            }
        }
    }

    /**
     * The parameter order (target, argument, action) differs from the field order, so callers pass
     * the action code last.
     */
    public SwitchClickListener(Object target, Object argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }
}
