package app.filesystem.smb;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.filesystem.FilterOptions;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.Breadcrumb;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.dialogs.BeAProDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.login.ErrorCodeException;
import sorting.FileNameComparator;
import app.model.SourceType;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GoogleDriveFileSystem extends StorageDriver<String> {
  /**
   * Built by isConnected for the account named in connection.host; listFiles2 treats a null value
   * here or in driveService as not connected and returns null.
   */
  public GoogleAccountCredential credential;
  /**
   * Built together with credential in isConnected, so delete and rename rely on isConnected having
   * run first.
   */
  public Drive driveService;
  
  public GoogleDriveFileSystem(Context context) {
    super(context);
  }

  @Override
  public final void save() {
  }

  @Override
  public final boolean delete(FileItem entry) {
    // Sends a partial update that only sets trashed, so the file goes to the Drive trash instead
    // of being removed permanently; an IOException becomes a false result.
    try {
      File file = new File();
      file.setTrashed(true);

      driveService.files()
        .update(entry.fileId, file)
        .execute();

      return true;
    } catch (IOException e) {
      e.printStackTrace();

      return false;
    }
  }


  @Override
  public final boolean rename(FileItem entry, String newPath, String name) {
    try {
      // Only the name metadata changes, taken from the last segment of newPath; parents are not
      // touched, so the file is renamed in place and not moved.
      File file = new File();
      file.setName(Utils.getLastPathSegment(newPath));

      driveService.files()
        .update(entry.fileId, file)
        .execute();

      return true;
    } catch (IOException e) {
      e.printStackTrace();

      return false;
    }
  }

  @Override
  public final InputStream openStream(FileItem entry, boolean b) {
    return null;
  }

  @Override
  public final ArrayList<FileItem> listRecent() {
    return new ArrayList<FileItem>();
  }

  @Override
  public final FileManagerHome.PathEntry getProviderInfo() {
    // position carries the label string resource and count the icon drawable, which getBreadcrumb
    // reads for its header; name is the URI prefix that listFiles2 places before connection.host.
    FileManagerHome.PathEntry p = new FileManagerHome.PathEntry();
    p.providerType = SourceType.GDRIVE;
    p.position = R.string.storage_gdrive;
    p.count = R.drawable.ic_google_drive;
    p.name = "gdrive://";
    p.path = "GDRIVE";

    return p;
  }

  @Override
  public final ArrayList<FileItem> listRoots() {
    return null;
  }

  @Override
  public final void load() {
    // Shows the upgrade dialog instead of loading anything; the cast means context must be an
    // AppCompatActivity, or a ClassCastException is thrown.
    BeAProDialog.newInstance()
      .show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog_pro");
  }

  @Override
  public final List<FileManagerHome.Capability> getCapabilities() {
    return Arrays.asList(
      FileManagerHome.Capability.REQUIRES_LOGIN,
      FileManagerHome.Capability.FAST_ACCESS,
      FileManagerHome.Capability.REQUIRES_DOWNLOAD,
      FileManagerHome.Capability.FILE_OPTIONS,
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
      FileManagerHome.Capability.REQUIRES_PRO,
      FileManagerHome.Capability.MINIMAL_MODE,
      FileManagerHome.Capability.NORMAL_MODE
    );
  }

  @Override
  public final List<FileManagerHome.ProviderAccount> getConnections() {
    // Stored accounts are looked up by the GDRIVE source type taken from getProviderInfo.
    return KuroReaderApp.getInstance()
      .database
      .getConnections(getProviderInfo().providerType);
  }

  @Override
  public final Breadcrumb getBreadcrumb(FileItem base) {
    Breadcrumb breadcrumb = new Breadcrumb();
    breadcrumb.items = new ArrayList<Breadcrumb.Item>();
    breadcrumb.type = 4;

    String path = base.path;
    String[] parts = path.split("/");

    //HEADER
    if (parts.length == 0) {
      // split drops trailing empty strings, so a path of "/" gives zero parts and produces the
      // account header item.
      Breadcrumb.Item header = new Breadcrumb.Item();
      header.title = connection.name;
      header.path = "/";
      header.iconRes = getProviderInfo().count;

      breadcrumb.items.add(header);

      if (path.equals("root") || path.equals("/root")) {
        Breadcrumb.Item root = new Breadcrumb.Item();
        root.title = context.getString(R.string.menu_gd_my_drive);
        root.path = "/root";

        breadcrumb.items.add(root);
      } else if (path.equals("shared") || path.equals("/shared")) {
        Breadcrumb.Item shared = new Breadcrumb.Item();
        shared.title = context.getString(R.string.menu_gd_shared_with_me);
        shared.path = "/shared";

        breadcrumb.items.add(shared);
      }
    } else {
      // For "/root/A/B" the parts are ["", "root", "A", "B"]: index 0 adds the account header,
      // index 1 maps "root" or "shared" to its localized label, and each later non-empty part adds
      // one folder item.
      for (int i = 0; i < path.split("/").length; ++i) {
        if (i == 0) {
          Breadcrumb.Item header = new Breadcrumb.Item();
          header.title = connection.name;
          header.path = "/";
          header.iconRes = getProviderInfo().count;

          breadcrumb.items.add(header);
        } else if (i == 1) {
          if (parts[i].equals("root")) {
            Breadcrumb.Item root = new Breadcrumb.Item();
            root.title = context.getString(R.string.menu_gd_my_drive);
            root.path = "/root";

            breadcrumb.items.add(root);
          } else if (parts[i].equals("shared")) {
            Breadcrumb.Item shared = new Breadcrumb.Item();
            shared.title = context.getString(R.string.menu_gd_shared_with_me);
            shared.path = "/shared";

            breadcrumb.items.add(shared);
          }
        } else {
          if (!parts[i].equals("")) {
            Breadcrumb.Item root = new Breadcrumb.Item();
            root.title = parts[i];

            StringBuilder complete = new StringBuilder();
            // Rebuilds the path prefix up to index i, putting a slash before each non-empty part;
            // for i = 2 in the example above this appends "", then "/root", then "/A", giving
            // "/root/A".
            for (int j = 0; j <= i; ++j) {
                if (!parts[j].equals("")) {
                  complete.append("/");
                }

                complete.append(parts[j]);
            }

            root.path = complete.toString();

            breadcrumb.items.add(root);
          }
        }
      }
    }

    // The last item, the deepest folder of the path, is marked as selected.
    breadcrumb.selected = breadcrumb.items.size() - 1;
    breadcrumb.path = path;

    return breadcrumb;
  }

  @Override
  public final ArrayList<FileItem> listFiles2(FileItem parent, FilterOptions options) throws ErrorCodeException {
    // Returns null when isConnected has not built the client yet, but an empty list for a null
    // parent, so callers can tell the two cases apart.
    if (credential == null || driveService == null) {
      return null;
    }

    ArrayList<FileItem> files = new ArrayList<FileItem>();

    if (parent == null) {
      return files;
    }

    // ROOT: MY DRIVE AND SHARED WITH ME
    if (parent.path.equals("/")) {
      // "/" is not a Drive folder, so two virtual entries are built: My Drive with fileId "root"
      // and Shared with me, whose fileId holds a query fragment. Both are protected, with size -1
      // and lastModified 0.
      FileItem mydrive = new FileItem();
      mydrive.type = 4;
      mydrive.connectionId = connection.rowId;
      mydrive.name = context.getString(R.string.menu_gd_my_drive);
      mydrive.size = -1;
      mydrive.isDirectory = true;
      mydrive.isHidden = false;
      mydrive.isSelectable = true;
      mydrive.isProtected = true;
      mydrive.lastModified = 0;
      mydrive.path = "/root";
      mydrive.fileId = "root";
      mydrive.iconRes = R.drawable.ic_google_drive;


      files.add(mydrive);

      FileItem shared = new FileItem();
      shared.type = 4;
      shared.connectionId = connection.rowId;
      shared.name = context.getString(R.string.menu_gd_shared_with_me);
      shared.size = -1;
      shared.isDirectory = true;
      shared.isHidden = false;
      shared.isSelectable = true;
      shared.isProtected = true;
      shared.lastModified = 0;
      shared.path = "/shared";
      shared.fileId = "sharedWithMe=true";
      shared.iconRes = R.drawable.ic_share;

      files.add(shared);

      return files;
    }

    try {

      // Fill in the ids of the current root when they are still unknown
      FileItem currentRoot = providerInfo.currentRoot;
      // The ids of providerInfo.currentRoot are filled only while its parentId is null and the
      // listing is outside the My Drive and Shared with me branches. A known fileId needs one get
      // request, keeping its first parent; otherwise the path is resolved by folder names through
      // resolvePathIds.
      if (currentRoot.parentId == null && !currentRoot.path.equals("shared") && !currentRoot.path.equals("/shared")&& !parent.path.equals("root") && !parent.path.equals("/root")) {
        if (currentRoot.fileId != null) {
          Drive.Files.Get request = driveService.files().get(currentRoot.fileId);
          request.setFields("parents");
          File file = request.execute();

          List<String> parents = file.getParents();
          if (parents.size() != 0) {
            currentRoot.parentId = parents.get(0);
            providerInfo.currentRoot = currentRoot;
          }
        }else{
          String path = currentRoot.path;
          String[] idz = resolvePathIds(path);
          currentRoot.fileId = idz[0];
          currentRoot.parentId = idz[1];
          providerInfo.currentRoot = currentRoot;
        }
      }

      // The default query lists non-trashed children of parent.fileId; the two virtual branches
      // replace it, since "sharedWithMe=true" is not a real folder id.
      String q = "('" + parent.fileId + "' in parents) and trashed = false";
      if(parent.path.equals("shared") || parent.path.equals("/shared")){
        q = "(sharedWithMe = true)" + " and trashed = false";
      }else if(parent.path.equals("/root") || parent.path.equals("root")){
        q = "('root' in parents)" + " and trashed = false";
      }

      Drive.Files.List request = driveService.files().list();
      request.setSpaces("drive");
      request.setQ(q);
      // Only the fields read below are requested, so other getters on the returned File objects
      // return null.
      request.setFields("files(id, name, mimeType, size, modifiedTime, sharedWithMeTime, resourceKey)");
      FileList result = request.execute();

      List <File> fs = result.getFiles();
      // A missing or empty list is replaced by an empty one, so the loop and sort still run and an
      // empty list is returned instead of null.
      if (fs == null || fs.size() == 0) {
        System.out.println("No files found.");
        fs = new ArrayList<File>();
      }
      for (File file : fs) {

        // Folders are told apart only by their Drive folder mime type; every other type becomes a
        // plain file entry.
        if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
          FileItem entry = new FileItem();
          entry.type = 4;
          entry.connectionId = connection.rowId;
          entry.name = file.getName();
          entry.fileId = file.getId();
          entry.size = 0;
          entry.isDirectory = true;
          entry.isHidden = entry.name.startsWith(".");
          // isShared is true whenever the shared-with-me time is set. It is carried in the query as
          // "sharedWithMe=true" or "sharedWithMe=false".
          boolean isShared = file.getSharedWithMeTime() != null;

          entry.isProtected = true;
          entry.lastModified = file.getModifiedTime() == null ? 0 : file.getModifiedTime().getValue();
          // The path appends the name to the parent's path, so "/root" and "Vol 1" give "/root/Vol
          // 1"; resolvePathIds later matches these same names to find ids again.
          entry.path = parent.path + "/" + entry.name;
          entry.parentId = parent.fileId;
          entry.query = "file_id=" + file.getId() + "&parent_id=" + parent.fileId + "&sharedWithMe=" + isShared;

          String extension = null;
          if (entry.name.lastIndexOf(".") != -1) {
            // The extension is the text after the last dot, lowercased with the ROOT locale, so
            // "Vol.01.CBZ" gives "cbz"; a name without a dot keeps null.
            extension = entry.name.substring(entry.name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
          }

          entry.extension = extension;

          entry.uri = Uri.parse(getProviderInfo().name + connection.host + "?" + entry.query);

          // Entries rejected by the filter are dropped before sorting.
          if (options.isVisible(entry)) {
            files.add(entry);
          }

        } else {
          FileItem entry = new FileItem();
          entry.type = 4;
          entry.connectionId = connection.rowId;
          entry.name = file.getName();
          // Slashes are removed so a file name cannot add extra segments to the path built below,
          // which getBreadcrumb and resolvePathIds split on "/".
          entry.name = entry.name.replace("/", "");
          entry.fileId = file.getId();
          // Drive may send no size for some files, and those get 0.
          entry.size = file.getSize() != null ? file.getSize() : 0;
          entry.isDirectory = false;
          entry.isHidden = entry.name.startsWith(".");
          boolean isShared = file.getSharedWithMeTime() != null;

          entry.isProtected = true;
          entry.lastModified = file.getModifiedTime() == null ? 0 : file.getModifiedTime().getValue();
          entry.path = parent.path + "/" + entry.name;
          entry.parentId = parent.fileId;
          String extracted_resource_key = file.getResourceKey();

          // Files also carry the Drive resource key, which some link-shared files need for access,
          // next to the same ids as folders.
          entry.query = "file_id=" + file.getId() + "&parent_id=" + parent.fileId + "&sharedWithMe=" + isShared+ "&resourceKey=" + extracted_resource_key;

          String extension = null;
          if (entry.name.lastIndexOf(".") != -1) {
            extension = entry.name.substring(entry.name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
          }

          entry.extension = extension;

          entry.uri = Uri.parse(getProviderInfo().name + connection.host + "?" + entry.query);

          if (options.isVisible(entry)) {
            files.add(entry);
          }

        }
      }

      // Sorting happens after filtering, using the field and order stored in prefs, folders
      // first.
      Collections.sort(files, new FileNameComparator(KuroReaderApp.getInstance().prefs.getSortingKey(),
        KuroReaderApp.getInstance().prefs.isSortingReverse(),
        true));

    } catch (Exception e) {
      // Every failure, runtime errors included, leaves as an ErrorCodeException: known message
      // texts map to codes 2, 7, 13, 12 and 4, an UnknownHostException cause also maps to 4, and
      // anything else maps to 1.
      e.printStackTrace();
      if (e.getMessage() != null) {
        String msg = e.getMessage();

        if ("Logon failure: unknown user name or bad password.".equalsIgnoreCase(msg)) {
          throw new ErrorCodeException(2);
        } else if ("The system cannot find the file specified.".equalsIgnoreCase(msg)) {
          throw new ErrorCodeException(7);
        } else if ("0x8000002D".equalsIgnoreCase(msg)) {
          throw new ErrorCodeException(13);
        } else if (msg.startsWith("Access is denied.")) {
          throw new ErrorCodeException(12);
        } else if (msg.startsWith("Failed to connect")) {
          throw new ErrorCodeException(4);
        }
      }

      if (e.getCause() != null && e.getCause().toString().startsWith("java.net.UnknownHostException:")) {
        throw new ErrorCodeException(4);
      }

      throw new ErrorCodeException(1);
    }

    return files;
  }

  // Looks up the {fileId, parentId} of the folder at the given path
  public final String[] resolvePathIds(String filePath) {
    // A null path returns null, and so does any exception raised by the requests below, since idz
    // then stays null.
    if (filePath == null) {
      return null;
    }

    String[] idz = null;

    try {

      // Splitting "/root/A/B" gives ["", "root", "A", "B"], so levels[0] is empty and levels[1]
      // names the branch.
      String[] levels = filePath.split("/");


      FileList shared = null;
      FileList children = null;

      List<File> sharedF = null;
      List<File> childrenF = null;

      if (levels.length != 0) {
        String q = null;
        // levels[1] chooses the branch, since paths look like "/root/..." or "/shared/...". sharedF
        // holds the first-level folders of that branch.
        if(levels[1].equals("shared")){
          // In the shared branch, q lists every folder shared with the user; it serves as the
          // first-level list here and is sent again below for the deeper levels.
          q = "(sharedWithMe = true)" + " and trashed = false" + " and mimeType = 'application/vnd.google-apps.folder'";

          Drive.Files.List request = driveService.files().list();
          request.setSpaces("drive");
          request.setQ(q);
          request.setFields("files(id, name, parents)");
          shared = request.execute();
          sharedF = shared.getFiles();
        }else {
          // root files / folders
          if (levels[1].equals("root")) {
            // In My Drive, the first-level list holds only folders directly under root, while q,
            // sent below for the deeper levels, covers every non-trashed folder so that nested
            // parents can be followed.
            q = "trashed = false" + " and mimeType = 'application/vnd.google-apps.folder'";

            Drive.Files.List request = driveService.files().list();
            request.setSpaces("drive");
            request.setQ("('root' in parents)" + " and trashed = false " + " and mimeType = 'application/vnd.google-apps.folder'");
            request.setFields("files(id, name, parents)");
            shared = request.execute();
            sharedF = shared.getFiles();

          }
        }
        // The second list is fetched only when the path goes below the branch folder; for any
        // other branch name q stays null and no request is made.
        if (levels.length > 2 && q != null) {
          Drive.Files.List request = driveService.files().list();
          request.setSpaces("drive");
          request.setQ(q);
          request.setFields("files(id, name, parents)");
          children = request.execute();
          childrenF = children.getFiles();
        }

        Log.d("Test", "filePath: " + filePath);

        idz = findFolderIds(sharedF, childrenF, levels);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return idz;
  }

  /**
   * For levels ["", "root", "A", "B"], the candidates are first-level folders named "A". From
   * each candidate, the walk moves to a folder named "B" whose parents contain the current id.
   * Empty strings come back when nothing matches.
   */
  public final String[] findFolderIds(List <File> sharedF, List<File> childrenF, String[]levels){

    // Folder names need not be unique, so every first-level folder named like levels[2] is kept as
    // a starting point.
    ArrayList <File> candidates = new ArrayList<File>();

    // Both ids stay empty when no first-level folder matches; with several matches, the last one's
    // ids are kept unless a deeper walk overwrites them.
    String fileId = "";
    String parentId = "";

    for (File candidate : sharedF) {
      // A folder shared with the user may come without parents (its parent is not visible).
      List<String> parents = candidate.getParents();
      if (candidate.getName().equals(levels[2])) {
        candidates.add(candidate);
        fileId = candidate.getId();
        parentId = parents != null && parents.size() != 0 ? parents.get(0) : "";
        Log.d("Test", "Root Candidate found: " + candidate.getName());
      }
    }

    if(levels.length > 2) {
      for (File candidate : candidates) {
        // candidateParentId is the id reached so far; at each level the first child with that
        // level's name and this id among its parents becomes the current folder. When no child
        // matches, the level is skipped and the same id is kept, so the result can be a shallower
        // folder.
        String candidateParentId = candidate.getId();
        // tendo uma pasta inicial, vamos navegar até achar seu fileId
        for (int i = 3; i < levels.length; i++) {
          for (File potentialNextFolder : childrenF) {
            if (potentialNextFolder.getName().equals(levels[i])) {
              if (potentialNextFolder.getParents().contains(candidateParentId)) {
                Log.d("Test", "Level: " + i);
                Log.d("Test", "Name: " + potentialNextFolder.getName());

                candidateParentId = potentialNextFolder.getId();
                fileId = potentialNextFolder.getId();
                // The returned parent is the first listed parent of the matched folder; a later
                // candidate's walk overwrites these values.
                parentId = potentialNextFolder.getParents().get(0);
                break;
              }
            }
          }
        }
      }
    }
    return new String[]{fileId, parentId};
  }

  @Override
  public final boolean isConnected() {
    // A client is reused only when the credential's account name equals connection.host. A different host
    // builds a new credential and client.
    if (credential != null && credential.getSelectedAccountName().equals(connection.host)) {
      return true;
    }

    // Full Drive scope is requested, and the account is selected by name with the Google account
    // type, so connection.host must hold the account name.
    credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive"));
    credential.setSelectedAccount(new Account(connection.host, "com.google"));

    NetHttpTransport transport = new NetHttpTransport();
    JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    Drive.Builder builder = new Drive.Builder(
      transport, jsonFactory, credential);
    builder.setApplicationName(context.getString(R.string.app_name));
    // The root URL comes from the "drive_root_url" preference and falls back to the library's
    // default Drive endpoint.
    builder.setRootUrl(KuroReaderApp.getInstance().prefs.getStringPref("drive_root_url", Drive.DEFAULT_ROOT_URL));
    driveService = builder.build();

    // Building the client makes no network request, so true is returned here even when
    // authorization later fails as a request executes.
    return true;
  }
}
