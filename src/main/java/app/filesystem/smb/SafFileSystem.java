/*
 * Serves folders the user opens through Android's Storage Access Framework. save() launches the
 * system tree picker, whose result comes back through the current activity's launcher, and
 * listRecent rebuilds the saved fast-access folders from the app database. listFiles2 first
 * requires the path to lie on a known storage volume and inside a permitted tree, and shows a
 * permission request fragment otherwise. It then queries the document provider for children and
 * gives each one a filesystem-like path plus a content URI. openStream, delete and rename act on
 * that URI, and getBreadcrumb needs providerInfo.currentRoot set beforehand.
 */
package app.filesystem.smb;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.base.BaseActivity;
import app.login.ErrorCodeException;
import app.ui.AlertToast;
import app.ui.listeners.MultiCallbackDispatcher;
import app.util.ActivityTracker;
import app.util.StoragePaths;
import app.util.StoragePaths.StorageVolumeInfo;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome.PathEntry;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome.ProviderAccountDraft;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.filesystem.FilterOptions;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.Breadcrumb;
import br.com.telbetix.leitor_manga.utils.Utils;

import sorting.FileNameComparator;
import app.model.SourceType;

import saf.PermissionRequestFragment;
import saf.SafUriUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class SafFileSystem extends StorageDriver<String>
{
    public SafFileSystem() {
    }

    public SafFileSystem(Context context) {
        super(context);
    }

    @Override
    public void load() {

    }

    @Override
    public void save() {
        // Asks the system picker for a document tree with read and write grants, limited to local
        // storage; the SHOW_ADVANCED extra requests the picker's advanced view.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        // The current activity must be a BaseActivity, and the result goes to a
        // MultiCallbackDispatcher built from this driver and the value 5. Other failures, such as
        // a failed cast or no current activity, are only printed.
        try {
            ((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).resultLauncher.launch(intent,
                    new MultiCallbackDispatcher(this, 5));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // When no app can handle the tree picker, the user sees a warning toast instead.
            AlertToast.showToastText(context, R.drawable.ic_save_warning, "Internal Android Error",
                    "Failed to call ACTION_OPEN_DOCUMENT_TREE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean delete(FileItem source) {
        try {
            // Works only through the item's content URI, and any failure, including a null URI,
            // ends as false rather than an ErrorCodeException.
            return DocumentsContract.deleteDocument(this.context.getContentResolver(), source.uri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public List<FileManagerHome.ProviderAccount> getConnections() {
        return null;
    }

    @Override
    public List<FileManagerHome.Capability> getCapabilities() {
        // Compared with the local driver, this set adds FAST_ACCESS_ADD, FAST_ACCESS_EDIT and
        // MINIMAL_MODE and has no DEFAULT_PATHS.
        return Arrays.asList(FileManagerHome.Capability.FAST_ACCESS,
                FileManagerHome.Capability.FAST_ACCESS_ADD,
                FileManagerHome.Capability.FAST_ACCESS_EDIT,
                FileManagerHome.Capability.FOLDER_OPTIONS,
                FileManagerHome.Capability.FILE_OPTIONS,
                FileManagerHome.Capability.SUPPORT_LIBRARY_FOLDER,
                FileManagerHome.Capability.SUPPORT_IMAGE_READ,
                FileManagerHome.Capability.CREATE,
                FileManagerHome.Capability.DELETE,
                FileManagerHome.Capability.RENAME,
                FileManagerHome.Capability.GET_TYPE,
                FileManagerHome.Capability.GET_LAST_MODIFIED,
                FileManagerHome.Capability.LIST_CHILDREN,
                FileManagerHome.Capability.READ_CONTENT,
                FileManagerHome.Capability.URI,
                FileManagerHome.Capability.WRITE_CONTENT,
                FileManagerHome.Capability.APPEND_CONTENT,
                FileManagerHome.Capability.RANDOM_ACCESS_READ,
                FileManagerHome.Capability.RANDOM_ACCESS_WRITE,
                FileManagerHome.Capability.MINIMAL_MODE,
                FileManagerHome.Capability.NORMAL_MODE
        );
    }

    @Override
    public ArrayList<FileItem> listRoots() {
        return null;
    }

    /**
     * Requires the provider's current root (providerInfo.currentRoot) to be set. Its path is replaced by its name for the first crumb,
     * and crumb paths are rebuilt from that tree path the same way as for local storage, always
     * with the phone icon.
     */
    @Override
    public Breadcrumb getBreadcrumb(FileItem target) {
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.items = new ArrayList<>();
        // Type 5 matches item.type on the children listFiles2 builds; local breadcrumbs use 0.
        breadcrumb.type = 5;
        FileItem root = providerInfo.currentRoot;
        String roorTree = root.path;
        // Example: with a root path of /storage/emulated/0/Manga named Manga and a target of
        // /storage/emulated/0/Manga/Vol1, the tree becomes Manga/Vol1, giving crumbs Manga to
        // /storage/emulated/0/Manga/ and Vol1 to /storage/emulated/0/Manga/Vol1/.
        String tree = target.path.replace(roorTree, root.name);
        String[] nodes = tree.split("/");
        for (int r=0;r<nodes.length;r++)
        {
            if(r==0)
            {
                Breadcrumb.Item path = new Breadcrumb.Item();
                path.title = nodes[r];
                path.path = roorTree + "/";
                path.iconRes = R.drawable.ic_phone;
                breadcrumb.items.add(path);
                continue;
            }
            if(nodes[r].equals(""))
                continue;
            Breadcrumb.Item path = new Breadcrumb.Item();
            path.title = nodes[r];
            StringBuilder b = new StringBuilder();
            for (int i = 0; i <= r; i++) {
                if(i==0)
                {
                    b.append(roorTree);
                }else
                {
                    b.append(nodes[i]);
                }
                b.append("/");
            }
            path.path = b.toString();
            breadcrumb.items.add(path);
        }
        breadcrumb.selected = breadcrumb.items.size()-1;
        breadcrumb.path = target.path;
        return breadcrumb;
    }

    @Override
    public PathEntry getProviderInfo() {
        // A new entry is built on each call; listRecent reads providerType from it both to query
        // the database and to tag each item.
        PathEntry alternate = new PathEntry();
        alternate.providerType = SourceType.SAF;
        alternate.position = R.string.storage_local_saf;
        alternate.count = R.drawable.ic_phone;
        alternate.name = "content://";
        alternate.path = "SAF";
        return alternate;
    }

    @Override
    public boolean rename(FileItem source, String target, String newName) {
        try {
            // Only newName is used, because the provider renames in place. Success means it
            // returned a URI; target is not read, and the item's own uri is left as it was.
            return (DocumentsContract.renameDocument(this.context.getContentResolver(), source.uri, newName) != null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public ArrayList<FileItem> listRecent() {
        ArrayList<FileItem> values = new ArrayList<>();
        // The saved fast-access entries for the SAF provider type come from the app database; each
        // becomes a directory item whose path is the entry's host value.
        Iterator i = KuroReaderApp.getInstance().database.getFastAccess(getProviderInfo().providerType).iterator();
        while (i.hasNext()) {
            ProviderAccountDraft draft = (ProviderAccountDraft) i.next();
            FileItem item = new FileItem();
            item.type = getProviderInfo().providerType.id;
            item.name = draft.name;
            // Size is a fixed 1024 rather than read from storage.
            item.size = 1024L;
            item.isDirectory = true;
            item.iconRes = R.drawable.ic_folder_outline;
            item.path = draft.host;
            values.add(item);
        }
        return values;
    }

    @Override
    public InputStream openStream(FileItem source, boolean overwrite) throws FileNotFoundException {
        // The no-argument constructor leaves context unset, so the application context stands in.
        Context originalContext = this.context != null ? this.context : KuroReaderApp.getInstance().getApplicationContext();
        InputStream inputStream = null;
        // The stored URI is tried first. If there is none, or the resolver returns null, the URI
        // is rebuilt from the path and kept on the item; an exception from the first attempt
        // propagates without that retry.
        if(source.uri!=null)
        {
            inputStream = originalContext.getContentResolver().openInputStream(source.uri);
        }
        if(inputStream==null)
        {
            source.uri = SafUriUtils.toChildUri(source.path);
            inputStream = originalContext.getContentResolver().openInputStream(source.uri);
        }
        return inputStream;
    }

    @Override
    public ArrayList<FileItem> listFiles2(FileItem source, FilterOptions filter) throws ErrorCodeException {
        ArrayList<FileItem> values = new ArrayList<>();
        if(source==null)
            return values;
        String currentPath = source.path;
        boolean isValidPath = false;
        // The path must begin with one of the device's storage volume paths, otherwise code 14 is
        // thrown before any permission check.
        List<StorageVolumeInfo> storageVolume = StoragePaths.getStorageVolumes(KuroReaderApp.getInstance().getApplicationContext());
        for (StorageVolumeInfo root : storageVolume)
        {
            if(currentPath.startsWith(root.path))
            {
                isValidPath = true;
                break;
            }
        }
        if(!isValidPath)
            throw new ErrorCodeException(14);
        if(!SafUriUtils.isInPermittedTree(source.path))
        {
            // no access to this tree yet: show the permission request instead of listing
            PermissionRequestFragment pickerFragment = PermissionRequestFragment.newInstance(source.path, false);
            // The request goes into the permission frame of whichever fragment shows this home.
            FragmentManager fragmentManager = (providerInfo.fragment != null ? (androidx.fragment.app.Fragment) providerInfo.fragment : providerInfo.browser).getChildFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Each call that reaches this point adds a new request fragment to the frame; commit
            // is asynchronous, so the fragment appears after this method has returned its empty
            // list.
            transaction.add(R.id.permission_frame, pickerFragment, null);
            transaction.commit();
            return values;
        }

        Cursor cursor = null;
        try
        {
            // The filter and the final sort both read the current settings.
            if(source.uri==null)
            {
                // A missing URI is built from the path and stored on the item, so later reads such
                // as openStream reuse it.
                source.uri = SafUriUtils.toChildUri(source.path);
            }
            // getTreeDocumentId throws for a non-tree URI, and the outer catch then leaves the
            // list empty. When the URI also names a document inside the tree, that document's id
            // replaces the tree's, so its children are listed instead of the tree root's.
            String rootId  = DocumentsContract.getTreeDocumentId(source.uri);
            if(DocumentsContract.isDocumentUri(KuroReaderApp.getInstance().getApplicationContext(), source.uri))
            {
                rootId = DocumentsContract.getDocumentId(source.uri);
            }
            Uri rootDocumentUri = DocumentsContract.buildDocumentUriUsingTree(source.uri, rootId);
            ContentResolver resolver = KuroReaderApp.getInstance().getApplicationContext().getContentResolver();
            final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootDocumentUri, rootId);
            // Column order matters, because the reads below use indexes 0 to 5 in this order.
            String[] idx ={
                    Document.COLUMN_DOCUMENT_ID,
                    Document.COLUMN_DISPLAY_NAME,
                    Document.COLUMN_SIZE,
                    Document.COLUMN_MIME_TYPE,
                    Document.COLUMN_FLAGS,
                    Document.COLUMN_LAST_MODIFIED,
            };
            try
            {
                cursor = resolver.query(childrenUri, idx, null, null, null);
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        FileItem item = new FileItem();
                        item.type = 5;
                        item.name = cursor.getString(1);
                        item.size = cursor.getLong(2);
                        item.isDirectory = Document.MIME_TYPE_DIR.equals(cursor.getString(3));
                        // A null name or a leading dot marks the entry hidden.
                        item.isHidden = item.name == null || item.name.startsWith(".");
                        item.isSelectable = true;
                        int flags = cursor.getInt(4);
                        // isProtected is set when the provider reports delete or write support, or
                        // create support on a directory.
                        item.isProtected = ( (flags & Document.FLAG_SUPPORTS_DELETE) != 0) ||
                                (item.isDirectory && ((flags & Document.FLAG_DIR_SUPPORTS_CREATE) != 0)) ||
                                ((flags & Document.FLAG_SUPPORTS_WRITE) != 0);
                        item.lastModified = cursor.getLong(5);
                        // The path joins the parent path and the display name, so a listing of
                        // this child again passes the storage volume check and yields
                        // filesystem-like breadcrumbs.
                        item.path = Utils.joinPaths(source.path, item.name);
                        // The child URI is built from the listed folder's document URI and the
                        // child's document id, so it stays under the same tree grant.
                        item.uri = DocumentsContract.buildDocumentUriUsingTree(rootDocumentUri, cursor.getString(0));
                        // The extension is the lowercased text after the last dot, or null when
                        // there is no dot; for example, Vol1.CBZ gives cbz.
                        item.extension = item.name.lastIndexOf(".") == -1 ? null : item.name.substring(item.name.lastIndexOf(".")+1).toLowerCase(Locale.ROOT);
                        if(item.name==null)
                            continue;
                        if(filter.isVisible(item))
                            values.add(item);
                    }
                }
            } catch (Exception e) {
                // A failed query is logged and the rows read so far are kept; the finally block
                // closes the cursor either way.
                Log.w("Test", "Failed query: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Failures before the query, such as an unusable URI, are printed, and the still-empty
            // list goes on to the sort.
            e.printStackTrace();
        }
        // The ordering matches the local listing, with folders first and the sort key and
        // direction taken from the preferences on each call.
        Collections.sort(values, new FileNameComparator(KuroReaderApp.getInstance().prefs.getSortingKey(),
                KuroReaderApp.getInstance().prefs.isSortingReverse(), true));
        return values;
    }

}
