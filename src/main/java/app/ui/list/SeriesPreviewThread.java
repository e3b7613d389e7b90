/*
 * Background thread that collects up to three preview comics for a folder series and hands them to
 * the UI thread. It reads allComics and allFolders from the LibraryFragment2 behind the adapter's
 * host and keeps each cover whose folderId equals the series id. It then posts a
 * FolderCoverUpdater with that list on the holder's root view. With no host set, nothing is
 * posted.
 */
package app.ui.list;

import app.adapter.ComicOrCategoryViewHolder;
import app.folders.ComicItem;
import app.folders.FolderCover;
import app.folders.FolderNode;
import app.library.ui.LibraryFragment2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

public final class SeriesPreviewThread extends Thread {
    public final FolderNode source;
    public final ComicOrCategoryViewHolder holder;
    public final LibraryAdapter owner;

    public SeriesPreviewThread(LibraryAdapter owner, FolderNode source, ComicOrCategoryViewHolder holder) {
        this.owner = owner;
        this.source = source;
        this.holder = holder;
    }

    @Override
    public void run() {
        LibraryAdapter owner = this.owner;
        // The source must be a ComicItem, or this cast throws.
        ComicItem series = (ComicItem) source;
        ComicOrCategoryViewHolder holder = this.holder;

        LibraryAdapter.Host host = owner.mEventListener;
        if (host != null) {
            // The host must be a LibraryFragment2.FragmentHost, or this cast throws.
            LibraryFragment2 outer = ((LibraryFragment2.FragmentHost) host).fragment;
            Objects.requireNonNull(outer);
            ArrayList comics = new ArrayList<>();
            Iterator<FolderCover> iterator = outer.allComics.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    // Gathers the items stored below this series' folder
                    String prefix = series.path.concat("/");
                    ArrayList nestedItems = new ArrayList<>();
                    HashSet nestedPaths = new HashSet<>();
                    for (ComicItem item : outer.allFolders) {
                        if (item.path.startsWith(prefix)) {
                            nestedPaths.add(item.path);
                            nestedItems.add(item);
                        }
                    }
                    break;
                }
                FolderCover cover = iterator.next();
                if (cover.folderId != series.id) {
                    continue;
                }
                comics.add(cover.comic);
                // Stops at the third match, so at most three comics reach the updater; with fewer
                // matches the loop runs until the covers run out.
                if (comics.size() >= 3) break;
            }
            // Posting moves the view work onto the UI thread; comics is empty when no cover
            // matched.
            holder.root.post(new FolderCoverUpdater(owner, series, holder, comics));
        }
    }
}
