/*
 * Rebuilds the file manager breadcrumb of a LibraryFragment2 for one folder and routes crumb
 * clicks back into folder loading. The fragment's currentFolder acts as the root: the first crumb
 * is made from it, followed by one crumb per path level of the target folder below that root. A
 * clicked crumb is resolved to a known ComicItem from allFolders, or to a placeholder, and handed
 * to loadFolderContents. Nothing happens when the fragment has no view or its layout lacks the
 * breadcrumb view.
 */
package app.library.ui;

import app.folders.ComicItem;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.Breadcrumb;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbLayoutView;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;

public final class BreadcrumbUpdater implements Runnable {

    /**
     * Supplies currentFolder, allFolders and loadFolderContents; it is read each time a crumb is
     * clicked, not captured.
     */
    public final LibraryFragment2 fragment;
    /**
     * Folder whose location is displayed; its path plus a trailing slash becomes the breadcrumb's
     * path.
     */
    public final ComicItem folder;

    public BreadcrumbUpdater(LibraryFragment2 fragment, ComicItem folder) {
        this.fragment = fragment;
        this.folder = folder;
    }

    @Override
    public void run() {
        if (fragment.getView() != null) {
            BreadcrumbLayoutView breadcrumbLayoutView = (BreadcrumbLayoutView) fragment.getView().findViewById(R.id.fileManagerBreadcrumb);
            if (breadcrumbLayoutView != null) {
                breadcrumbLayoutView.setListener(new BreadcrumbLayoutView.OnItemClickListener() {
                    @Override
                    public void onItemClick(Breadcrumb.Item item) {
                        try {
                            String path = item.path;
                            // Crumb paths end with '/', but ComicItem paths are compared without
                            // it, so one trailing slash is dropped, e.g. "/a/Comics/x/" becomes
                            // "/a/Comics/x". An empty path throws here and is caught below.
                            if (path.charAt(path.length() - 1) == '/')
                                path = path.substring(0, path.length() - 1);
                            if (path.equals(fragment.currentFolder.path))
                                fragment.loadFolderContents(fragment.currentFolder);
                            ComicItem targetItem = null;
                            // Linear search in which the first folder with an exactly equal path
                            // wins.
                            for (ComicItem folder : fragment.allFolders) {
                                if (path.equals(folder.path)) {
                                    targetItem = folder;
                                    break;
                                }
                            }
                            // A path that is not among the known folders gets a placeholder item
                            // with id -1, count 0, and its last path segment as name.
                            if (targetItem == null) {
                                targetItem = new ComicItem();
                                targetItem.id = -1;
                                targetItem.count = 0;
                                targetItem.name = Utils.getLastPathSegment(path);
                                targetItem.path = path;
                            }
                            fragment.loadFolderContents(targetItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Breadcrumb b = new Breadcrumb();
                b.items = new ArrayList<>();
                // Root crumb path is currentFolder.path plus '/', the form the click handler
                // strips back off.
                String rootPath = fragment.currentFolder.path.concat("/");
                // Reference comparison: only the very same ComicItem object as currentFolder gives
                // the single-crumb case, while an equal but distinct object takes the else branch.
                if (folder == fragment.currentFolder) {
                    Breadcrumb.Item item = new Breadcrumb.Item();
                    item.title = folder.name;
                    item.path = rootPath;
                    item.iconRes = R.drawable.ic_folder_outline;
                    b.items.add(item);
                } else {
                    // The root folder's path prefix is replaced by the root folder's name; a folder
                    // outside the root gets only the root crumb. For root "/a/Comics" and folder
                    // "/a/Comics/x/y", levels is ["Comics","x","y"].
                    String rootFolderPath = fragment.currentFolder.path;
                    String path = this.folder.path.startsWith(rootFolderPath.concat("/"))
                            ? fragment.currentFolder.name.concat(this.folder.path.substring(rootFolderPath.length()))
                            : fragment.currentFolder.name;
                    String[] levels = path.split("/");
                    for (int i = 0; i < levels.length; i++) {
                        if (i == 0) {
                            Breadcrumb.Item crumb = new Breadcrumb.Item();
                            crumb.title = fragment.currentFolder.name;
                            crumb.path = rootPath;
                            crumb.iconRes = R.drawable.ic_folder_outline;
                            b.items.add(crumb);
                        } else {
                            // Empty levels, which come from doubled slashes, get no crumb of their
                            // own.
                            if (levels[i].equals("")) continue;
                            Breadcrumb.Item crumb = new Breadcrumb.Item();
                            crumb.title = levels[i];
                            StringBuilder crumbPathBuilder = new StringBuilder();
                            // Each crumb's path is the root path followed by levels 1 to i, each
                            // ending in '/'. In the example above, the crumb for "y" gets
                            // "/a/Comics/x/y/".
                            for (int x = 0; x <= i; x++)
                                crumbPathBuilder.append(x == 0 ? fragment.currentFolder.path : levels[x]).append("/");
                            crumb.path = crumbPathBuilder.toString();
                            b.items.add(crumb);
                        }
                    }
                }
                // The deepest crumb, the last one added, is marked selected.
                b.selected = b.items.size() - 1;
                b.path = this.folder.path.concat("/");
                breadcrumbLayoutView.setData(b);
            }
        }
    }
}
