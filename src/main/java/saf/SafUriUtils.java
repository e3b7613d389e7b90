package saf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;
import app.util.StoragePaths;
import app.util.StoragePaths.StorageVolumeInfo;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SafUriUtils {

  // True when path is the folder prefix itself or lies under it, on whole path segments.
  private static boolean isUnder(String path, String prefix) {
    // Appending "/" to both sides makes "/a/b" and "/a/b/c" match the prefix "/a/b" but not
    // "/a/bc".
    return (path + "/").startsWith(prefix.endsWith("/") ? prefix : prefix + "/");
  }

  /**
   * Converts a file path to a document URI inside a persisted tree permission
   */
  public static Uri toDocumentUri(String path) {
    if (path == null) return null;

    List<UriPermission> list = KuroReaderApp.getInstance().getApplicationContext().getContentResolver().getPersistedUriPermissions();
    List<StorageVolumeInfo> storageVolumes = StoragePaths.getStorageVolumes(KuroReaderApp.getInstance().getApplicationContext());
    // The first grant that covers the path wins, in the order that getPersistedUriPermissions
    // returns them.
    for (UriPermission perm : list) {
      String docfilePath = perm.getUri().getPath();

      // Example: for grant "/tree/primary:Manga" and first volume "/storage/emulated/0", path
      // "/storage/emulated/0/Manga/x.cbz" gives newPath "Manga/x.cbz" and uriPath ":Manga". The
      // result is ".../tree/primary%3AManga/document/primary%3AManga%2Fx.cbz".
      if (docfilePath != null && docfilePath.startsWith("/tree/primary:") && isUnder(path, docfilePath.replace("/tree/primary:", storageVolumes.get(0).path + "/"))) {

        String newPath = path.replace(storageVolumes.get(0).path + "/", "");
        String uriPath = docfilePath.replace("/tree/primary", "");
        Uri url = Uri.parse("content://com.android.externalstorage.documents/tree/primary" + Uri.encode(uriPath) + "/document/" + Uri.encode("primary:" + newPath));

        return url;
      } else {
        if (docfilePath != null) {
          for (StorageVolumeInfo vol : storageVolumes) {
            // The volume id is the last path segment, so "/storage/1234-ABCD" gives "1234-ABCD".
            String stno = vol.path.substring(vol.path.lastIndexOf("/") + 1);
            if (docfilePath.startsWith("/tree/" + stno + ":") && isUnder(path, docfilePath.replace("/tree/" + vol.path.substring(vol.path.lastIndexOf("/") + 1) + ":", vol.path + "/"))) {

              String newPath = path.replace(vol.path + "/", "");
              String uriPath = docfilePath.replace("/tree/" + stno, "");
              Uri url = Uri.parse("content://com.android.externalstorage.documents/tree/" + stno + Uri.encode(uriPath) + "/document/" + Uri.encode(stno + ":" + newPath));

              return url;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Converts a file path to a document URI string
   */
  public static String toDocumentString(String path) {
    // No grants are consulted here. A path equal to a volume gives a root URI, and a path under it
    // gives a document URI whose id is "<volume>:<relative>".
    List<StorageVolumeInfo> volumes = StoragePaths.getStorageVolumes(KuroReaderApp.getInstance().getApplicationContext());

    for (StorageVolumeInfo vol : volumes) {
      if (path.equals(vol.path)) {
        String stno = vol.path.substring(vol.path.lastIndexOf("/") + 1);
        return String.format("content://com.android.externalstorage.documents/root/%s", ((vol.primary) ? "primary" : stno));
      } else if (path.startsWith(vol.path)) {
        String stno = vol.path.substring(vol.path.lastIndexOf("/") + 1);
        String relativePath = path.replace(vol.path, "");
        String encodedPath = null;
        if (!relativePath.isEmpty()) {
          // strip a leading and a trailing separator before encoding
          int start = relativePath.charAt(0) == '/' ? 1 : 0;
          int end = relativePath.charAt(relativePath.length() - 1) == '/' ? relativePath.length() - 1 : relativePath.length();
          // Math.max covers a relative part of just "/": start is 1 and end is 0, which gives the
          // empty string instead of an invalid substring.
          encodedPath = Uri.encode(relativePath.substring(start, Math.max(start, end)));
        }
        return String.format("content://com.android.externalstorage.documents/document/%s%%3A%s", ((vol.primary) ? "primary" : stno), encodedPath);
      }
    }
    return null;
  }

  public static String uriToPath(Uri uri) {
    if (uri == null) {
      return null;
    }

    // Only tree paths of this provider are mapped. getPath is decoded, so "%3A" appears as ':' and
    // "/tree/primary:Manga" becomes "/storage/emulated/0/Manga".
    if (uri.getAuthority() != null && uri.getAuthority().equals("com.android.externalstorage.documents")) {
      List<StorageVolumeInfo> volumes = StoragePaths.getStorageVolumes(KuroReaderApp.getInstance().getApplicationContext());

      if (uri.getPath() != null) {
        if (uri.getPath().startsWith("/tree/primary:")) {
          return uri.getPath().replace("/tree/primary:", volumes.get(0).path + "/");
        } else {
          for (StorageVolumeInfo vol : volumes) {
            if (uri.getPath().startsWith("/tree/" + vol.path.substring(vol.path.lastIndexOf("/") + 1) + ":")) {
              return uri.getPath().replace("/tree/" + vol.path.substring(vol.path.lastIndexOf("/") + 1) + ":", vol.path + "/");
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the rest of path after the folder of the first grant that is a string prefix of it, or
   * "" when none is. With grant "/tree/primary:Manga", "/storage/emulated/0/Manga/One/c1" gives
   * "/One/c1", keeping the leading '/'.
   */
  public static String getRelativePath(String path) {
    List<UriPermission> list = KuroReaderApp.getInstance().getApplicationContext().getContentResolver().getPersistedUriPermissions();
    List<StorageVolumeInfo> storageVolumes = StoragePaths.getStorageVolumes(KuroReaderApp.getInstance().getApplicationContext());
    for (UriPermission perm : list) {
      String docfilePath = perm.getUri().getPath();

      boolean addSeparator = perm.getUri().toString().endsWith("%3A");
      if (docfilePath != null && docfilePath.startsWith("/tree/primary:")) {

        String cuttedPath = docfilePath.replace("/tree/primary:", storageVolumes.get(0).path + "/");
        if (path.startsWith(cuttedPath)) {
          return path.replace(cuttedPath, "");
        }
      }
      // This runs even after the primary branch fails to match, so a primary grant is also tested
      // against every volume id.
      if (docfilePath != null) {
        for (StorageVolumeInfo vol : storageVolumes) {
          String stno = vol.path.substring(vol.path.lastIndexOf("/") + 1);
          if (docfilePath.startsWith("/tree/" + stno + ":")) {
            String cuttedPath = docfilePath.replace("/tree/" + vol.path.substring(vol.path.lastIndexOf("/") + 1) + ":", vol.path + "/");
            if (path.startsWith(cuttedPath)) {
              return path.replace(cuttedPath, "");
            }
          }
        }
      }
    }

    return "";

  }

  /**
   * On an exact match the granted tree URI itself is returned. A descendant gets
   * "/document/<id>%3A<relative to volume>" appended to the grant's URI string.
   */
  public static Uri toChildUri(String path) {
    if (path == null) return null;
    List<UriPermission> list = KuroReaderApp.getInstance().getApplicationContext().getContentResolver().getPersistedUriPermissions();
    List<StorageVolumeInfo> storageVolumes = StoragePaths.getStorageVolumes(KuroReaderApp.getInstance().getApplicationContext());
    for (UriPermission perm : list) {
      Uri uri = perm.getUri();
      String docfilePath = uri.getPath();
      boolean addSeparator = perm.getUri().toString().endsWith("%3A");
      if (docfilePath != null && docfilePath.startsWith("/tree/primary:")) {
        String cuttedPath = docfilePath.replace("/tree/primary:", storageVolumes.get(0).path + "/");
        // A whole-volume grant's string ends in "%3A" and maps to "<volume>/". Dropping that '/'
        // turns "/storage/emulated/0/" into "/storage/emulated/0", so the volume path matches
        // exactly and its children match on "<volume>/".
        if (addSeparator) cuttedPath = cuttedPath.substring(0, cuttedPath.length() - 1);
        if (path.equals(cuttedPath)) {
          return uri;

        } else if (path.startsWith(cuttedPath + "/")) {

          // Example: grant ".../tree/primary%3AManga" and path "/storage/emulated/0/Manga/a b"
          // give ".../tree/primary%3AManga/document/primary%3AManga%2Fa%20b".
          Uri url = Uri.parse(uri.toString() + "/document/primary%3A" + Uri.encode(path.replace(storageVolumes.get(0).path + "/", "")));
          return url;
        }
      }
      if (docfilePath != null) {
        for (StorageVolumeInfo vol : storageVolumes) {
          String stno = vol.path.substring(vol.path.lastIndexOf("/") + 1);
          if (docfilePath.startsWith("/tree/" + stno + ":")) {
            String cuttedPath = docfilePath.replace("/tree/" + vol.path.substring(vol.path.lastIndexOf("/") + 1) + ":", vol.path + "/");
            if (addSeparator) cuttedPath = cuttedPath.substring(0, cuttedPath.length() - 1);
            if (path.equals(cuttedPath)) {
              return uri;

            } else if (path.startsWith(cuttedPath + "/")) {
              Uri url = Uri.parse(uri.toString() + "/document/" + stno + "%3A" + Uri.encode(path.replace(vol.path + "/", "")));
              return url;
            }
          }
        }
      }
    }
    return null;
  }

  public static boolean isStorageRoot(String path) {
    // StorageVolume.getDirectory needs API 30, so older releases always return false.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false;
    Context context = KuroReaderApp.getInstance().getApplicationContext();

    List<StorageVolumeInfo> vols = new ArrayList<>();
    StorageManager s_man = context.getSystemService(StorageManager.class);
    // A volume with no directory makes requireNonNull throw, which ends the loop but keeps the
    // volumes already collected.
    try {
      for (StorageVolume vol : s_man.getStorageVolumes()) {
        StorageVolumeInfo volInfo = new StorageVolumeInfo();
        volInfo.path = Objects.requireNonNull(vol.getDirectory()).getAbsolutePath();
        volInfo.description = vol.getDescription(context);
        volInfo.removable = vol.isRemovable();
        volInfo.primary = vol.isPrimary();
        volInfo.uuid = vol.getUuid();
        volInfo.volume = vol;
        vols.add(volInfo);
      }
    } catch (Exception ignored) {
    }

    for (StorageVolumeInfo vol : vols) {

      // Comparisons are exact strings, so a trailing '/' on path prevents a match.
      if (path.equals(vol.path + "/Download")) {
        return true;
      }

      if (path.equals(vol.path + "/Android/obb")) {
        return true;
      }

      if (path.equals(vol.path + "/Android/data")) {
        return true;
      }

      if (path.equals(vol.path)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Opens the first grant whose mapped path is a string prefix of targetFolder as a tree, then
   * walks the relative segments, reusing each existing folder or creating it. Returns true unless
   * an exception is thrown.
   */
  public static boolean createDirectories(Context context, String targetFolder) {
    try {
      android.net.Uri uri = null;
      List<android.content.UriPermission> persisted = KuroReaderApp.getInstance().getApplicationContext().getContentResolver().getPersistedUriPermissions();

      for (android.content.UriPermission uriPermission : persisted) {
        String uriString = uriToPath(uriPermission.getUri());
        if (uriString != null && targetFolder.startsWith(uriString)) {
          uri = uriPermission.getUri();
          break;
        }
      }

      DocumentFile baseDocument = DocumentFile.fromTreeUri(context, uri);
      targetFolder = SafUriUtils.getRelativePath(targetFolder);
      if (!targetFolder.isEmpty()) {
        String trimmedFolder = targetFolder;
        // Example: "/One/c1/" loses its trailing then leading '/' to become "One/c1", which splits
        // into "One" and "c1".
        if (targetFolder.length() >= 2) {
          if (targetFolder.charAt(targetFolder.length() - 1) == '/') {
            targetFolder = targetFolder.substring(0, targetFolder.length() - 1);
          }
          trimmedFolder = targetFolder.charAt(0) == '/' ? targetFolder.substring(1) : targetFolder;
        }
        String[] folderStructure = trimmedFolder.split("/");
        DocumentFile targetDocument = baseDocument;

        for (int i = 0; i < folderStructure.length; i++) {
          String folderName = folderStructure[i];

          DocumentFile nextFolder = targetDocument.findFile(folderName);
          if (nextFolder == null) {
            // If createDirectory returns null, the next segment's findFile throws, and the catch
            // below returns false.
            targetDocument = targetDocument.createDirectory(folderName);
          } else {
            targetDocument = nextFolder;
          }
        }
      }
      return true;
    } catch (Exception e) {
      Log.d("TAG", "error: " + e.getMessage());
    }
    return false;
  }

  public static boolean renameDocument(Uri documentUri, String newName) {
    Uri newUri;
    try {
      // Only the last segment of newName is used, so the document is renamed in place and never
      // moved.
      newUri = android.provider.DocumentsContract.renameDocument(
        KuroReaderApp.getInstance().getApplicationContext().getContentResolver(),
        documentUri,
        Utils.getLastPathSegment(newName));
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return newUri != null;

  }

  public static boolean deleteDocument(Uri documentUri) {
    ContentResolver cr = KuroReaderApp.getInstance().getApplicationContext().getContentResolver();

    try {
      // Only FileNotFoundException is caught here; any other exception from the provider reaches
      // the caller.
      return android.provider.DocumentsContract.deleteDocument(cr, documentUri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }

  public static boolean documentExists(Uri uri) {
    ContentResolver contentResolver = KuroReaderApp.getInstance().getApplicationContext().getContentResolver();
    Cursor cursor = null;
    try {
      // Only the document id column is requested. A non-empty cursor means the document exists,
      // while a null cursor or any exception gives false.
      cursor = contentResolver.query(uri, new String[]{android.provider.DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
      if (cursor != null) {
        return cursor.getCount() > 0;
      }
    } catch (Exception e) {
      // a failed query counts as a missing document
    } finally {
      if (cursor != null) cursor.close();
    }
    return false;
  }

  public static boolean isInPermittedTree(String path) {
    if (path == null) return false;
    List<UriPermission> list = KuroReaderApp.getInstance().getApplicationContext().getContentResolver().getPersistedUriPermissions();
    for (UriPermission perm : list) {
      // Grants from other providers map to null and are skipped.
      String docfilePath = uriToPath(perm.getUri());
      boolean addSeparator = perm.getUri().toString().endsWith("%3A");
      // A whole-volume grant maps to "<volume>/", and dropping the '/' lets the volume path itself
      // match. The check is a prefix test on whole path segments.
      if (docfilePath != null && addSeparator && docfilePath.endsWith("/")) {
        docfilePath = docfilePath.substring(0, docfilePath.length() - 1);
      }
      if (docfilePath != null) {
        if (isUnder(path, docfilePath)) return true;
      }
    }
    return false;
  }

}
