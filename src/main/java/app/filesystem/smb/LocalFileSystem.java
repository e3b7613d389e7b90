/*
 * Serves plain device storage through java.io.File for the file manager. Volume data from
 * StoragePaths feeds both listRoots and getBreadcrumb, which pick a volume's icon by the same
 * rule, so a root and the first crumb under it match. listFiles2 turns each directory entry into a
 * FileItem via EpubParser.createFileEntry, keeps those the filter shows and sorts them by the
 * saved preferences. delete and rename check existence and write access first and report failures
 * as numbered ErrorCodeException codes. load and save do nothing here, and no connections are
 * kept.
 */
package app.filesystem.smb;

import android.content.Context;
import android.os.Environment;

import app.login.ErrorCodeException;
import app.util.StoragePaths;
import app.util.StoragePaths.StorageVolumeInfo;
import app.xml.EpubParser;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome.PathEntry;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.filesystem.FilterOptions;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.Breadcrumb;
import br.com.telbetix.leitor_manga.utils.Utils;

import sorting.FileNameComparator;
import app.model.SourceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LocalFileSystem extends StorageDriver<String>
{
    public LocalFileSystem() {
    }

    public LocalFileSystem(Context context) {
        super(context);
    }

    @Override
    public void load() {

    }

    @Override
    public void save() {

    }

    @Override
    public boolean isProtected(FileItem target) {
        return new File(target.path).canWrite();
    }

    @Override
    public boolean delete(FileItem source) throws ErrorCodeException {
        // A missing file raises code 9 and a non-writable one code 10, the same codes rename uses;
        // nothing is removed until both checks pass.
        File file = source.getFile();
        if (!file.exists()) {
            throw new ErrorCodeException(9);
        }
        if (!file.canWrite()) {
            throw new ErrorCodeException(10);
        }
        // Directories go through Utils.deleteRecursively; a plain file uses File.delete, whose
        // false result is returned rather than thrown.
        return source.getFile().isDirectory() ? Utils.deleteRecursively(source.getFile(), true) : source.getFile().delete();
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
        return Arrays.asList(FileManagerHome.Capability.DEFAULT_PATHS,
                FileManagerHome.Capability.FAST_ACCESS,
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
                FileManagerHome.Capability.NORMAL_MODE

        );
    }

    @Override
    public Breadcrumb getBreadcrumb(FileItem target)
    {
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.items = new ArrayList<>();
        // Type 0 marks a local breadcrumb; the SAF driver uses 5.
        breadcrumb.type = 0;
        List<StorageVolumeInfo> storageVolume = StoragePaths.getStorageVolumes(context);
        // These are the defaults when no volume matches: the whole path is split as is, the first
        // crumb links to target.name plus a slash, and the icon is the provider entry's count
        // value, the phone drawable.
        String targetPath = target.path;
        String prefixPath = target.name;
        int iconId = this.getProviderInfo().count;
        for(int s=0;s<storageVolume.size();s++)
        {
            StorageVolumeInfo storage = storageVolume.get(s);
            // The first volume whose path prefixes the target wins, so the order StoragePaths
            // returns decides between nested mount paths.
            if(target.path.startsWith(storage.path))
            {
                // Icon rule shared with listRoots: the primary volume gets the phone icon, a
                // removable volume at index 2 or later the USB icon, and anything else the SD card
                // icon.
                if(storage.primary)
                {
                    iconId = R.drawable.ic_phone;
                }else if(storage.removable && s>1)
                {
                    iconId = R.drawable.ic_usb;
                }else
                {
                    iconId = R.drawable.ic_sd_storage;
                }
                // The mount path is swapped for the volume description to title the first crumb,
                // while prefixPath keeps the real mount path so crumb links stay filesystem paths.
                // Example: /storage/emulated/0/Comics/One on volume /storage/emulated/0 described
                // as Phone becomes Phone/Comics/One.
                targetPath = targetPath.replace(storage.path, storage.description);
                prefixPath = storage.path;
                break;
            }
        }
        // Continuing the example, the nodes are Phone, Comics and One, giving crumbs Phone to
        // /storage/emulated/0/, Comics to /storage/emulated/0/Comics/ and One to
        // /storage/emulated/0/Comics/One/.
        String[] nodes = targetPath.split("/");
        for (int r=0;r<nodes.length;r++)
        {
            if(r==0)
            {
                Breadcrumb.Item path = new Breadcrumb.Item();
                path.title = nodes[r];
                path.path = prefixPath + "/";
                path.iconRes = iconId;
                breadcrumb.items.add(path);
                continue;
            }
            // Empty segments from doubled or trailing slashes get no crumb of their own.
            if(nodes[r].equals(""))
                    continue;
            Breadcrumb.Item path = new Breadcrumb.Item();
            path.title = nodes[r];
            StringBuilder b = new StringBuilder();
            // Each crumb path is rebuilt from the mount path plus every segment up to this one,
            // each followed by a slash.
            for (int i = 0; i <= r; i++) {
                if(i==0)
                {
                    b.append(prefixPath);
                }else
                {
                    b.append(nodes[i]);
                }
                b.append("/");
            }
            path.path = b.toString();
            breadcrumb.items.add(path);
        }
        // The last crumb, the target itself, is marked selected.
        breadcrumb.selected = breadcrumb.items.size()-1;
        breadcrumb.path = target.path;
        return breadcrumb;
    }
    @Override
    public PathEntry getProviderInfo() {
        // A new entry is built on every call: position holds the label string resource, count the
        // icon drawable, name the URI scheme prefix and path the provider tag.
        PathEntry itemPath = new PathEntry();
        itemPath.providerType = SourceType.LOCAL;
        itemPath.position = R.string.storage_local;
        itemPath.count = R.drawable.ic_phone;
        itemPath.name = "file://";
        itemPath.path = "LOCAL";
        return itemPath;
    }

    /**
     * target is the full destination path. The source must exist and be writable, with the same
     * codes as delete, and the destination must not exist. It returns false if renameTo itself
     * fails.
     */
    @Override
    public boolean rename(FileItem source, String target, String newName) throws ErrorCodeException {
        if (!source.getFile().exists()) {
            throw new ErrorCodeException(0x9);
        }
        if (!source.getFile().canWrite()) {
            throw new ErrorCodeException(0xa);
        }
        if (new File(target).exists()) {
            throw new ErrorCodeException(8);
        }
        return source.getFile().renameTo(new File(target));
    }

    @Override
    public ArrayList<FileItem> listRoots() {
        ArrayList<FileItem> items = new ArrayList<>();
        List<StorageVolumeInfo> storageVolume = StoragePaths.getStorageVolumes(this.context);
        // There is one item per storage volume, in StoragePaths order, and index i feeds the same
        // icon rule as getBreadcrumb.
        for (int i=0;i<storageVolume.size();i++)
        {
            StorageVolumeInfo root = storageVolume.get(i);
            FileItem item = new FileItem();
            item.name = root.description;
            item.path = root.path;
            if(root.primary)
            {
                item.iconRes = R.drawable.ic_phone;
            }else if(root.removable && i>1)
            {
                item.iconRes = R.drawable.ic_usb;
            }else
            {
                item.iconRes = R.drawable.ic_sd_storage;
            }
            items.add(item);
        }
        return items;
    }

    @Override
    public ArrayList<FileItem> listRecent() {
        ArrayList<FileItem> items = new ArrayList<>();
        // The list is always the same two shortcuts, Downloads and a Comics folder at the top of
        // primary external storage; the code here does not check that they exist.
        for(File storage : Arrays.asList(
                new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS),
                new File(Environment.getExternalStorageDirectory(), "Comics"))) {
            FileItem item = EpubParser.createFileEntry(storage);
            item.iconRes = R.drawable.ic_folder_outline;
            items.add(item);
        }
        return items;
    }

    @Override
    public InputStream openStream(FileItem source, boolean overwrite) throws FileNotFoundException {
        // FileInputStream throws FileNotFoundException when the file is missing or cannot be
        // opened for reading.
        return new FileInputStream(source.getFile());
    }

    @Override
    public ArrayList<FileItem> listFiles2(FileItem source, FilterOptions filter) {
        ArrayList<FileItem> values = new ArrayList<>();
        // A null source yields an empty list rather than an error.
        if(source==null)
            return values;
        try
        {
            File[] list = source.getFile().listFiles();
            // listFiles returns null when the path is not a directory or cannot be read; that case
            // and an empty folder both return early and skip the sort.
            if (list == null || list.length == 0)
            {
                return values;
            }
            for (File file : list) {
                FileItem entry = EpubParser.createFileEntry(file);
                if (filter.isVisible(entry))
                {
                    values.add(entry);
                }
            }
        }catch (Exception e)
        {
            // A failure while building entries is printed, and the entries gathered so far are
            // still sorted and returned.
            e.printStackTrace();
        }
        // Order follows the sort mode and sort order preferences as read on each call; folders
        // come first (there is no setting for it).
        Collections.sort(values, new FileNameComparator(KuroReaderApp.getInstance().prefs.getSortingKey(), KuroReaderApp.getInstance().prefs.isSortingReverse(), true));
        return values;
    }
}
