/*
 * Turns storage-framework URIs into file-system paths, using the device's storage volumes.
 * resolveTreePath maps a document-tree URI to a volume mount path plus the folder inside it.
 * resolveProviderPath handles a fixed set of provider authorities one case at a time and returns
 * null for any other. getStorageVolumes builds StorageVolumeInfo records, through reflection below
 * API 30 and through the public API from 30 on. getPrimaryVolume and one resolver branch treat the
 * first volume in that list as the primary one.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class StoragePaths {
    public static String resolveTreePath(Uri treeUri, Context context) {
        if (treeUri == null) {
            return null;
        }

        // A tree document id has the form volume:relative, for example "primary:Download/Comics".
        // The part before the first colon picks the volume.
        String[] split2 = DocumentsContract.getTreeDocumentId(treeUri).split(":");

        String documentId = split2.length > 0 ? split2[0] : null;

        String path = null;

        // the volume part of the tree id is either "primary" or the volume uuid
        for (StorageVolumeInfo volume : StoragePaths.getStorageVolumes(context)) {
            // The primary volume is matched by its flag against the literal "primary"; other
            // volumes are matched by their uuid.
            if ((volume.primary && "primary".equals(documentId)) || (volume.uuid != null && volume.uuid.equals(documentId))) {
                path = volume.path;
                break;
            }
        }
        // If no volume matches, the result is the bare separator, not null.
        if (path == null) {
            return File.separator;
        }
        if (path.endsWith(File.separator))
            path = path.substring(0, path.length() - 1);
        String calculatedPath;
        String pathUri = DocumentsContract.getTreeDocumentId(treeUri);
        String[] split = pathUri.split(":");
        // Only the piece after the first colon is kept. For "primary:" the split has length 1, so
        // the result is "/", which is then trimmed to empty and the volume path alone is returned.
        calculatedPath = split.length >= 2 && split[1] != null ? split[1] : File.separator;
        if (calculatedPath.endsWith(File.separator))
            calculatedPath = calculatedPath.substring(0, calculatedPath.length() - 1);
        if (calculatedPath.length() > 0) {
            if (calculatedPath.startsWith(File.separator))
                return path + calculatedPath;
            // For example, volume "/storage/emulated/0" and relative "Download/Comics" give
            // "/storage/emulated/0/Download/Comics".
            return path + File.separator + calculatedPath;
        }
        return path;
    }

    public static String resolveProviderPath(Context context, Uri uri, String fileName) {
        // In minimal mode no provider path is resolved.
        if (KuroReaderApp.getInstance().isMinimalMode())
            return null;

        String path = null;
        // PROVIDER
        if (uri.getAuthority() != null) {
            switch (uri.getAuthority()) {
                // external
                case "com.android.externalstorage.documents":
                    List<StorageVolumeInfo> storageVolumes = getStorageVolumes(context);
                    if (uri.getPath() != null) {
                        if (uri.getPath().startsWith("/document/primary:")) {
                            // This assumes the first listed volume is the primary one, and throws
                            // if the list is empty.
                            path = uri.getPath().replace("/document/primary:", storageVolumes.get(0).path + "/");
                        } else {
                            for (StorageVolumeInfo volume : storageVolumes) {
                                // The URI prefix is compared with the last segment of the mount
                                // path, so "/storage/1A2B-3C4D" matches "/document/1A2B-3C4D:".
                                if (uri.getPath().startsWith("/document/" + volume.path.substring(volume.path.lastIndexOf("/") + 1) + ":")) {
                                    path = uri.getPath().replace("/document/" + volume.path.substring(volume.path.lastIndexOf("/") + 1) + ":", volume.path + "/");
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case "pl.solidexplorer2.files":
                    // For this authority the URI path is taken as the file path as it stands.
                    path = uri.getPath();
                    break;
                case "com.rarlab.rar.provider":
                    if (uri.getPath() != null) {
                        // "/files" is 6 characters and is cut off to leave an absolute path.
                        // "/external_files" is 15 characters; what follows it is appended to the
                        // primary volume path, so "/external_files/Comics/a.cbz" becomes the
                        // primary path plus "/Comics/a.cbz".
                        if (uri.getPath().startsWith("/files")) {
                            path = uri.getPath().substring(6);
                        } else if (uri.getPath().startsWith("/external_files")) {
                            path = getPrimaryVolume(context).path + uri.getPath().substring(15);
                        }
                    }
                    break;
                // guessing game
                case "com.android.chrome.FileProvider":
                    // This URI holds no real path, so fileName is searched for in each volume's
                    // Download folder and then in the browser's app-specific Download folder. The
                    // first file that exists wins.
                    List<StorageVolumeInfo> storageVolumes2 = StoragePaths.getStorageVolumes(context);
                    File downloadedFile = null;
                    for (StorageVolumeInfo volume : storageVolumes2) {
                        if (new File(volume.path + "/Download/" + fileName).exists()) {
                            downloadedFile = new File(volume.path + "/Download/" + fileName);
                            break;
                        } else if (new File(volume.path + "/Android/data/com.android.chrome/files/Download/" + fileName).exists()) {
                            downloadedFile = new File(volume.path + "/Android/data/com.android.chrome/files/Download/" + fileName);
                            break;
                        }
                    }
                    // A found file that cannot be read leaves path null.
                    if (downloadedFile != null && downloadedFile.canRead()) {
                        path = downloadedFile.getAbsolutePath();
                    }
                    break;
            }
        }
        return path;
    }

    public static List<StorageVolumeInfo> getStorageVolumes(Context context) {
        // Below API 30 the volume list and mount paths come from methods reached by reflection.
        // Any exception ends the loop, and only the volumes collected so far are returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            List<StorageVolumeInfo> storageVolumes = new ArrayList<>();
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // volume list and paths are read by reflection below API 30
            try {
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Object result = getVolumeList.invoke(mStorageManager);
                if (result != null) {
                    Object[] volumeArray = (Object[]) result;
                    final int length = volumeArray.length;
                    for (int i = 0; i < length; i++) {
                        StorageVolume volume = (StorageVolume) volumeArray[i];
                        String path = (String) getPath.invoke(volume);
                        StorageVolumeInfo storageVolume = new StorageVolumeInfo();
                        storageVolume.path = path;
                        storageVolume.description = volume.getDescription(context);
                        storageVolume.removable = volume.isRemovable();
                        storageVolume.primary = volume.isPrimary();
                        storageVolume.uuid = volume.getUuid();
                        storageVolume.volume = volume;
                        storageVolumes.add(storageVolume);
                    }
                }
            } catch (Exception ex) {
                // ignored
            }
            // The list may be empty if reflection failed before any volume was added.
            return storageVolumes;
        }
        List<StorageVolumeInfo> storageVolumes = new ArrayList<>();
        StorageManager mStorageManager = context.getSystemService(StorageManager.class);
        List<StorageVolume> volumes;
        try {
            volumes = mStorageManager.getStorageVolumes();

            for (StorageVolume volume : volumes) {
                StorageVolumeInfo storageVolume = new StorageVolumeInfo();
                // If getDirectory returns null, as it can for an unmounted volume, the exception
                // is swallowed and the loop stops with a partial list.
                storageVolume.path = volume.getDirectory().getAbsolutePath();
                storageVolume.description = volume.getDescription(context);
                storageVolume.removable = volume.isRemovable();
                storageVolume.primary = volume.isPrimary();
                storageVolume.uuid = volume.getUuid();
                storageVolume.volume = volume;
                storageVolumes.add(storageVolume);
            }

        } catch (Exception ignored) {

        }
        return storageVolumes;
    }

    public static StorageVolumeInfo getPrimaryVolume(Context context) {
        // The first volume in StorageManager order is taken as primary; an empty list throws
        // IndexOutOfBoundsException.
        return getStorageVolumes(context).get(0);
    }

    public static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        // The URI must have a scheme, or this call throws. Only content URIs are queried for
        // OpenableColumns.DISPLAY_NAME.
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (displayName == null) {
            displayName = uri.getPath();
            int cut = displayName != null ? displayName.lastIndexOf('/') : -1;
            if (cut != -1) {
                displayName = displayName.substring(cut + 1);
            }
        }
        return displayName;
    }

    /**
     * A flat record of one volume. path is its mount directory, and primary and uuid are the keys
     * that resolveTreePath matches on.
     */
    public static final class StorageVolumeInfo {
        public String path;
        public String description;
        public boolean removable = false;
        public boolean primary = false;
        public String uuid;
        public StorageVolume volume;
    }
}
