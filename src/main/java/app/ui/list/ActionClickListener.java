/*
 * Dispatches a click to one of four actions picked by kind, casting owner, target and extra to the
 * types that action needs. Kind 0 expands a comic collection and kind 1 a folder group through
 * their adapters' listeners, kind 2 hands a file and its storage driver to the file manager, and
 * any other kind toggles a comic's favorite flag, saves it and refreshes every
 * ComicCategoryFragment adapter.
 */
package app.ui.list;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import collection.ComicCollection;
import app.folders.FolderGroup;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.ComicInfoFragment;
import app.library.ui.FolderCategoryCallback;
import app.library.ui.PagerTabListener;
import app.model.ComicBook;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the onClick branch; the casts in that branch fix which concrete types owner, target
     * and extra must be, and a mismatch fails with ClassCastException on click.
     */
    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object extra;

    @Override
    public final void onClick(View view) { switch (kind) {
        // owner must be a CollectionAdapter whose listener is a PagerTabListener, target a
        // ComicCollection, extra the list of comics to show.
        case 0:
            CollectionAdapter adapter0 = (CollectionAdapter)owner;
            ComicCollection collection = (ComicCollection)target;
            ArrayList comics = (ArrayList)extra;

            CollectionAdapter.Listener listener0 = adapter0.listener;
            String string1 = collection.name;

            // Tags are shown when non-blank; null, empty or whitespace-only tags such as "  " fall
            // back to the localized empty-tags text.
            String string2 = collection.tags;
            if(string2 != null && !string2.trim().equals("")) {
                string2 = collection.tags;
            }
            else {
                string2 = adapter0.activity.getString(R.string.library_collection_empty_tags);
            }

            PagerTabListener pagerListener = (PagerTabListener)listener0;

            pagerListener.owner.showCategoryExpanded(collection.name, comics, R.drawable.ic_bookshelf, string1, string2);
            break;

        // owner must be a FolderAdapter whose listener is a FolderCategoryCallback; the folder
        // title is the heading and null is passed where collections pass tags.
        case 1:
            FolderAdapter adapter1 = (FolderAdapter)owner;

            FolderGroup folderEntry = (FolderGroup)target;
            ArrayList list = (ArrayList)extra;

            FolderAdapter.Listener listener1 = adapter1.listener;
            String string3 = folderEntry.title;

            String string4 = adapter1.activity.getString(R.string.file_folder);

            FolderCategoryCallback category = (FolderCategoryCallback)listener1;

            category.outer.showCategoryExpanded(string3, list, R.drawable.ic_folder_outline, string4, null);
            break;

        // target must be a FileItem and extra a StorageDriver.
        case 2:
            ((FileManagerHome)owner).setSelection(
                    (FileItem)target, (StorageDriver<?>)extra
            );
            break;

        // Any kind other than 0 to 2 lands here: owner is a ComicInfoFragment, target the favorite
        // CircleButton, extra the FragmentManager whose fragments are refreshed.
        default:
            ComicInfoFragment fragment = (ComicInfoFragment)owner;

            CircleButton button = (CircleButton)target;
            FragmentManager fm = (FragmentManager)extra;

            ComicBook comic = fragment.comic;
            comic.favorite = !comic.favorite;
            // Stored in whole seconds, so 12345 ms truncates to 12.
            comic.lastRead = System.currentTimeMillis() / 1000;
            fragment.app.database.updateFavorite(fragment.comic);
            button.setIcon(fragment.comic.favorite?R.drawable.ic_favorite_fill:R.drawable.ic_favorite_outline);
            button.setTooltip(fragment.comic.favorite?R.string.comic_info_remove_favorite:R.string.comic_info_add_favorite);

            KuroReaderApp.getInstance().applyItemUpdate(fragment.comic);

            // Only category fragments are touched; each adapter is notified so lists showing this
            // comic redraw with the new favorite state.
            for(Fragment fragment2 : fm.getFragments()) {
                if(fragment2 instanceof ComicCategoryFragment) {
                    ((ComicCategoryFragment)fragment2).adapter.notifyDataSetChanged();
                }
            }
            break;
    } }

    /**
     * Argument order differs from field order: kind comes last.
     */
    public ActionClickListener(Object owner, Object target, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }
}
