package app.filesystem.smb;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;
import br.com.telbetix.leitor_manga.filesystem.FilterOptions;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.Breadcrumb;

import app.login.ErrorCodeException;
import app.login.SmbLoginFragment;
import app.smb.SmbClientCache;
import app.smb.SmbConnectionCache;
import app.util.StoragePaths;

import app.ui.listeners.DispatchListener;

import androidx.appcompat.app.AppCompatActivity;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.smbj.common.SmbPath;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.rapid7.client.dcerpc.mssrvs.ServerService;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo0;
import com.rapid7.client.dcerpc.transport.RPCTransport;
import com.rapid7.client.dcerpc.transport.SMBTransportFactories;

import sorting.FileNameComparator;

import app.model.SourceType;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jcifs.CIFSException;
import jcifs.smb.SmbFile;

/**
 * Apart from smbBackend, the only state read here is the context and connection held by the base
 * class. Sessions are fetched from the singleton caches on every call rather than kept in fields.
 */
public final class SmbFileSystem extends StorageDriver<String> {
    // 1 = jcifs backend, 2 = smbj backend
    public int smbBackend = 1;

    /**
     * On API 26 and above, the "files_smb_backend" preference decides the backend, and its default
     * "smbj" gives 2. For example, a stored value of "jcifs" gives 1. Below API 26 the field keeps
     * its initial value of 1 whatever the preference says.
     */
    public SmbFileSystem() {
        if (Build.VERSION.SDK_INT >= 26) {
            this.smbBackend = KuroReaderApp.getInstance().prefs.getStringPref("files_smb_backend", "smbj").equals("smbj") ? 2 : 1;
        }
    }

    /**
     * Uses the same backend rule as the no-argument constructor, after the base class has stored
     * the context.
     */
    public SmbFileSystem(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= 26) {
            this.smbBackend = KuroReaderApp.getInstance().prefs.getStringPref("files_smb_backend", "smbj").equals("smbj") ? 2 : 1;
        }
    }

    @Override
    public final void load() {
        // Shows the SMB login dialog in the current theme's dialog style. No connection is read
        // here.
        SmbLoginFragment smbLoginFragment = new SmbLoginFragment();
        smbLoginFragment.setStyle(0, R.style.CurrentTheme_DesignDialog);
        smbLoginFragment.dismissCallback = new DispatchListener(this, 7);
        // this.context is cast to AppCompatActivity, so a context of any other type throws ClassCastException
        // here. The dismiss callback is the DispatchListener with code 7.
        smbLoginFragment.show(((AppCompatActivity) this.context).getSupportFragmentManager(), "cloud_login_dialog");
    }

    @Override
    public final void save() {
    }

    @Override
    public final List<FileManagerHome.ProviderAccount> getConnections() {
        // Reads the saved accounts whose provider type matches this driver's SourceType.SMB, so
        // findAccount searches only SMB entries.
        return KuroReaderApp.getInstance().database.getConnections(getProviderInfo().providerType);
    }

    @Override
    public final List<FileManagerHome.Capability> getCapabilities() {
        // Returns a fixed list on every call. Callers decide which file-manager features to offer
        // for SMB from it.
        return Arrays.asList(FileManagerHome.Capability.REQUIRES_LOGIN, FileManagerHome.Capability.FAST_ACCESS, FileManagerHome.Capability.REQUIRES_DOWNLOAD, FileManagerHome.Capability.FILE_OPTIONS, FileManagerHome.Capability.FOLDER_OPTIONS, FileManagerHome.Capability.SUPPORT_IMAGE_READ, FileManagerHome.Capability.CREATE, FileManagerHome.Capability.DELETE, FileManagerHome.Capability.RENAME, FileManagerHome.Capability.GET_TYPE, FileManagerHome.Capability.GET_LAST_MODIFIED, FileManagerHome.Capability.LIST_CHILDREN, FileManagerHome.Capability.READ_CONTENT, FileManagerHome.Capability.URI, FileManagerHome.Capability.WRITE_CONTENT, FileManagerHome.Capability.APPEND_CONTENT, FileManagerHome.Capability.RANDOM_ACCESS_READ, FileManagerHome.Capability.RANDOM_ACCESS_WRITE, FileManagerHome.Capability.MINIMAL_MODE, FileManagerHome.Capability.NORMAL_MODE);
    }

    @Override
    public final FileManagerHome.PathEntry getProviderInfo() {
        // Builds a new PathEntry on each call. The position field carries a string resource id and
        // count carries a drawable id; getBreadcrumb reads count as the icon of its root item.
        FileManagerHome.PathEntry pathEntry = new FileManagerHome.PathEntry();
        pathEntry.providerType = SourceType.SMB;
        pathEntry.position = R.string.storage_smb;
        pathEntry.count = R.drawable.ic_network_outline;
        pathEntry.name = "smb://";
        pathEntry.path = "SMB";
        return pathEntry;
    }

    @Override
    public final ArrayList<FileItem> listRecent() {
        return new ArrayList<>();
    }

    @Override
    public final ArrayList<FileItem> listRoots() {
        // Produces one item per storage volume of the device, named after the volume description
        // and with a null path. Nothing here contacts the SMB server.
        ArrayList<FileItem> arrayList = new ArrayList<>();
        List<StoragePaths.StorageVolumeInfo> storageVolumes = StoragePaths.getStorageVolumes(this.context);
        for (int i = 0; i < ((ArrayList) storageVolumes).size(); i++) {
            StoragePaths.StorageVolumeInfo storageVolumeInfo = (StoragePaths.StorageVolumeInfo) ((ArrayList) storageVolumes).get(i);
            FileItem fileEntry = new FileItem();
            fileEntry.name = storageVolumeInfo.description;
            fileEntry.path = null;
            arrayList.add(fileEntry);
        }
        return arrayList;
    }

    // Deletes the entry on the server.
    @Override
    public final boolean delete(FileItem fileEntry) {
        if (this.smbBackend == 1) {
            try {
                String replace = ("smb://" + this.connection.host + fileEntry.path + "/").replace('\\', '/');
                SmbConnectionCache.CachedShare openSession = SmbConnectionCache.getInstance().openSession(this.connection);
                SmbFile smbFile = new SmbFile(replace, openSession.connection);
                try {
                    smbFile.delete();
                    smbFile.close();
                    return true;
                } catch (CIFSException e) {
                    // The rethrown exception is caught by the outer catch, so every failure,
                    // including this one, returns false. close() runs only on the success path.
                    throw e;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                SmbClientCache.SmbClientEntry openSession2 = SmbClientCache.getInstance().openSession(this.connection);
                SmbPath parse = SmbPath.parse("//" + fileEntry.uri.getHost() + fileEntry.uri.getPath());
                DiskShare share = (DiskShare) openSession2.getConnection().connectShare(parse.getShareName());
                if (fileEntry.isDirectory) {
                    // Passing true removes the folder together with its contents; a file takes the
                    // rm call instead.
                    share.rmdir(parse.getPath(), true);
                } else {
                    share.rm(parse.getPath());
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public final boolean rename(FileItem fileEntry, String newPath, String newName) {
        // These locals are assigned only in the smbj branch.
        AccessMask accessMask;
        String configEntry;
        DiskEntry operateDirectory;
        try {
            if (this.smbBackend == 1) {
                // The jcifs branch renames to newPath, a full path under the host, and never reads
                // newName. Both the source and the target URL are built without the trailing slash
                // that delete and openStream add.
                String replace = ("smb://" + this.connection.host + fileEntry.path).replace('\\', '/');
                SmbConnectionCache.CachedShare openSession = SmbConnectionCache.getInstance().openSession(this.connection);
                new SmbFile(replace, openSession.connection).renameTo(new SmbFile(("smb://" + this.connection.host + newPath).replace('\\', '/'), openSession.connection));
            } else {
                SmbClientCache.SmbClientEntry openSession2 = SmbClientCache.getInstance().openSession(this.connection);
                SmbPath parse = SmbPath.parse("//" + fileEntry.uri.getHost() + fileEntry.uri.getPath());
                DiskShare share = (DiskShare) openSession2.getConnection().connectShare(parse.getShareName());
                if (fileEntry.isDirectory) {
                    accessMask = AccessMask.GENERIC_ALL;
                    // The entry is opened with GENERIC_ALL, full share access and FILE_OPEN, so
                    // the call fails if the entry does not already exist.
                    operateDirectory = share.openDirectory(parse.getPath(), EnumSet.of(accessMask), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                    // Only the last occurrence of the old name, the final segment, is swapped.
                    // This branch uses newName only; newPath is read only
                    // by the jcifs branch.
                    configEntry = Utils.replaceLast(operateDirectory.getFileName(), fileEntry.name, newName);
                } else {
                    accessMask = AccessMask.GENERIC_ALL;
                    operateDirectory = share.openFile(parse.getPath(), EnumSet.of(accessMask), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
                    configEntry = Utils.replaceLast(operateDirectory.getFileName(), fileEntry.name, newName);
                }
                // The new name is computed from the opened handle's name, which is a path inside
                // the share, so the entry stays in the same folder. Any failure ends in the catch
                // below and returns false.
                operateDirectory.rename(configEntry);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the first saved SMB account whose host matches, ignoring case, or null when none
     * matches.
     */
    public final FileManagerHome.ProviderAccount findAccount(String host) {
        Iterator<FileManagerHome.ProviderAccount> it = getConnections().iterator();
        while (it.hasNext()) {
            FileManagerHome.ProviderAccount next = it.next();
            if (next.host.equalsIgnoreCase(host)) {
                return next;
            }
        }
        return null;
    }

    /**
     * userInfo is expected in "user:password" form, and only the part before the first ':' is
     * compared, case-sensitively, with basePath. For example, "bob:x" matches an account on the
     * same host with basePath "bob". If no account has that user, the first account on the host is
     * returned instead. When userInfo holds no ':', indexOf returns -1 and substring throws.
     */
    public final FileManagerHome.ProviderAccount findAccount(String host, String userInfo) {
        if (userInfo == null) {
            return findAccount(host);
        }
        for (FileManagerHome.ProviderAccount fileManagerAccount : getConnections()) {
            if (fileManagerAccount.host.equalsIgnoreCase(host) && fileManagerAccount.basePath.equals(userInfo.substring(0, userInfo.indexOf(":")))) {
                return fileManagerAccount;
            }
        }
        return findAccount(host);
    }

    @Override
    public final ArrayList<FileItem> listFiles2(FileItem fileEntry, FilterOptions filterOptions) throws ErrorCodeException {
        // Lists the children of fileEntry as FileItems, sorted by the user's sorting preferences.
        // A null entry yields an empty list. If smbBackend is neither 1 nor 2, the method returns
        // null.
        SourceType sourceType = SourceType.SMB;
        int backend = this.smbBackend;
        if (backend == 1) {
            ArrayList<FileItem> list = new ArrayList<>();
            if (fileEntry == null) {
                return list;
            }
            String baseUrl = new StringBuilder("smb://").append(getConnection().host).toString();
            // At "/" the result is the list of shares, not folder contents. filterOptions is not
            // applied to these entries.
            if (fileEntry.path.equals("/")) {
                try {
                    SmbConnectionCache.CachedShare openSession = SmbConnectionCache.getInstance().openSession(getConnection());
                    // jcifs list() on the bare server URL returns share names, and any "/" inside
                    // a name is removed.
                    for (String shareName : new SmbFile(baseUrl.replace('\\', '/'), openSession.getConnection()).list()) {
                        FileItem entry = new FileItem();
                        entry.type = sourceType.id;
                        entry.connectionId = getConnection().rowId;
                        String name = entry.name = shareName.replace("/", "");
                        entry.size = -1L;
                        entry.isDirectory = true;
                        entry.isHidden = false;
                        // shares ending in '$' are hidden shares
                        entry.isSelectable = !name.endsWith("$");
                        entry.canWrite = false;
                        entry.lastModified = 0L;
                        // A share's path is "/" + share name, for example "/comics". Deeper
                        // listings append to this path.
                        entry.path = "/" + entry.name;
                        entry.iconRes = R.drawable.ic_network_outline;
                        if (entry.isSelectable) {
                            list.add(entry);
                        }
                    }
                    // The final true argument is the same in every sort call in this method.
                    Collections.sort(list,
                            new FileNameComparator(KuroReaderApp.getInstance().prefs.getSortingKey(), KuroReaderApp.getInstance().prefs.isSortingReverse(), true));
                    return list;
                } catch (CIFSException e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        String message = e.getMessage();
                        if ("Logon failure: unknown user name or bad password.".equalsIgnoreCase(message)) {
                            throw new ErrorCodeException(2);
                        }
                        if (message.startsWith("Failed to connect")) {
                            throw new ErrorCodeException(4);
                        }
                        if (message.startsWith("Access is denied.")) {
                            throw new ErrorCodeException(12);
                        }
                    }
                    if (e.getCause() != null && e.getCause().toString().startsWith("java.net.UnknownHostException:")) {
                        throw new ErrorCodeException(4);
                    }
                    throw new ErrorCodeException(1);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    throw new ErrorCodeException(6);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new ErrorCodeException(1);
                }
            }
            try {
                SmbConnectionCache.CachedShare openSession = SmbConnectionCache.getInstance().openSession(getConnection());
                SmbFile[] files = new SmbFile((baseUrl + fileEntry.path + "/").replace('\\', '/'), openSession.getConnection()).listFiles();
                for (SmbFile file : files) {
                    FileItem entry = new FileItem();
                    entry.type = sourceType.id;
                    entry.connectionId = getConnection().rowId;
                    // Removes any "/" from the name, such as the trailing slash jcifs puts on
                    // folder names.
                    entry.name = file.getName().replace("/", "");
                    entry.size = file.getContentLengthLong();
                    entry.isDirectory = file.isDirectory();
                    entry.isHidden = file.getName().startsWith(".");
                    entry.isSelectable = file.canRead();
                    entry.canWrite = file.canWrite();
                    entry.lastModified = file.getLastModified();
                    entry.path = file.getPath().replace(baseUrl, "/").replace("//", "/");
                    entry.uri = buildUri(file);
                    String extension;
                    // The extension is the text after the last dot, lowercased. For example,
                    // "Vol.1.CBZ" gives "cbz" and "README" gives null.
                    if (entry.name.lastIndexOf(".") != -1) {
                        String name = entry.name;
                        extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                    } else {
                        extension = null;
                    }
                    entry.extension = extension;
                    if (filterOptions.isVisible(entry)) {
                        list.add(entry);
                    }
                }
                Collections.sort(list,
                        new FileNameComparator(KuroReaderApp.getInstance().prefs.getSortingKey(), KuroReaderApp.getInstance().prefs.isSortingReverse(), true));
                return list;
            } catch (CIFSException e) {
                e.printStackTrace();
                if (e.getMessage() != null) {
                    String message = e.getMessage();
                    if ("Logon failure: unknown user name or bad password.".equalsIgnoreCase(message)) {
                        throw new ErrorCodeException(2);
                    }
                    if ("The system cannot find the file specified.".equalsIgnoreCase(message)) {
                        throw new ErrorCodeException(7);
                    }
                    if ("0x8000002D".equalsIgnoreCase(message)) {
                        throw new ErrorCodeException(13);
                    }
                    if (message.startsWith("Access is denied.")) {
                        throw new ErrorCodeException(12);
                    }
                    if (message.startsWith("Failed to connect") || message.startsWith("Disconnecting during tree connect")) {
                        throw new ErrorCodeException(4);
                    }
                }
                if (e.getCause() != null && e.getCause().toString().startsWith("java.net.UnknownHostException:")) {
                    throw new ErrorCodeException(4);
                }
                throw new ErrorCodeException(1);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new ErrorCodeException(6);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ErrorCodeException(1);
            }
        }
        if (backend == 2) {
            ArrayList<FileItem> list = new ArrayList<>();
            if (fileEntry == null) {
                return list;
            }
            // smbj paths are built as "//" + host + path with no scheme, for example
            // "//nas/comics/".
            String baseUrl = "//".concat(getConnection().host);
            if (fileEntry.path.equals("/")) {
                try {
                    SmbClientCache.SmbClientEntry openSession2 = SmbClientCache.getInstance().openSession(getConnection());
                    // Share names are fetched over the server-service named pipe by a DCE/RPC
                    // call, because smbj's DiskShare lists only inside a share.
                    RPCTransport pipe = SMBTransportFactories.SRVSVC.getTransport(openSession2.getConnection());
                    for (NetShareInfo0 shareInfo : new ServerService(pipe).getShares0()) {
                        FileItem entry = new FileItem();
                        entry.type = sourceType.id;
                        entry.connectionId = getConnection().rowId;
                        String name = entry.name = shareInfo.getNetName();
                        entry.size = -1L;
                        entry.isDirectory = true;
                        entry.isHidden = false;
                        // shares ending in '$' are hidden shares
                        entry.isSelectable = !name.endsWith("$");
                        entry.canWrite = false;
                        entry.lastModified = 0L;
                        entry.path = "/".concat(entry.name);
                        entry.iconRes = R.drawable.ic_network_outline;
                        if (entry.isSelectable) {
                            list.add(entry);
                        }
                    }
                    Collections.sort(list,
                            new FileNameComparator(KuroReaderApp.getInstance().prefs.getSortingKey(), KuroReaderApp.getInstance().prefs.isSortingReverse(), true));
                    return list;
                } catch (SMBApiException e) {
                    // The NT status of the failure decides the ErrorCodeException. Unlisted
                    // statuses give code 1.
                    NtStatus status = NtStatus.valueOf(e.getStatusCode());
                    if (status == NtStatus.STATUS_STOPPED_ON_SYMLINK) {
                        throw new ErrorCodeException(13);
                    }
                    if (status == NtStatus.STATUS_ACCESS_DENIED) {
                        throw new ErrorCodeException(12);
                    }
                    if (status == NtStatus.STATUS_LOGON_FAILURE) {
                        throw new ErrorCodeException(2);
                    }
                    switch (status) {
                        case STATUS_CONNECTION_DISCONNECTED:
                        case STATUS_CONNECTION_RESET:
                            throw new ErrorCodeException(4);
                        case STATUS_NOT_FOUND:
                            throw new ErrorCodeException(7);
                        default:
                            throw new ErrorCodeException(1);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    throw new ErrorCodeException(6);
                } catch (Exception e) {
                    throw new ErrorCodeException(4);
                }
            }
            try {
                SmbClientCache.SmbClientEntry openSession2 = SmbClientCache.getInstance().openSession(getConnection());
                // For path "/comics/dir" the parsed string is "//nas/comics/dir/", which gives
                // share "comics" and in-share path "dir".
                SmbPath parse = SmbPath.parse(baseUrl + fileEntry.path + "/");
                for (FileIdBothDirectoryInformation info : ((DiskShare) openSession2.getConnection().connectShare(parse.getShareName())).list(parse.getPath())) {
                    long attributes = info.getFileAttributes();
                    FileItem entry = new FileItem();
                    entry.type = sourceType.id;
                    entry.connectionId = getConnection().rowId;
                    entry.name = info.getFileName().replace("/", "");
                    entry.size = info.getEndOfFile();
                    // Directory, hidden and read-only states come from the SMB attribute bits.
                    // Every listed entry is marked selectable.
                    entry.isDirectory = EnumWithValue.EnumUtils.isSet(attributes, FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
                    entry.isHidden = EnumWithValue.EnumUtils.isSet(attributes, FileAttributes.FILE_ATTRIBUTE_HIDDEN);
                    entry.isSelectable = true;
                    entry.canWrite = !EnumWithValue.EnumUtils.isSet(attributes, FileAttributes.FILE_ATTRIBUTE_READONLY);
                    // The SMB write time is converted to epoch milliseconds for lastModified.
                    entry.lastModified = info.getLastWriteTime().toDate().getTime();
                    entry.path = fileEntry.path + "/" + entry.name;
                    // This uri is what delete, rename and openStream parse in the smbj branch. It
                    // always carries basePath and the encryptPassword() result as user info,
                    // whatever autoLogin holds. Only the child name is URI-encoded; the parent
                    // path is inserted as it is.
                    entry.uri = Uri.parse(String.format("smb://%s:%s@%s%s/%s", getConnection().basePath, getConnection().encryptPassword(), getConnection().host, fileEntry.path,
                            Uri.encode(entry.name)));
                    String extension;
                    if (entry.name.lastIndexOf(".") != -1) {
                        String name = entry.name;
                        extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                    } else {
                        extension = null;
                    }
                    entry.extension = extension;
                    // The smbj listing includes the "." and ".." entries, so they are dropped here
                    // before the filter runs.
                    if (!entry.name.equals(".") && !entry.name.equals("..") && filterOptions.isVisible(entry)) {
                        list.add(entry);
                    }
                }
                Collections.sort(list,
                        new FileNameComparator(KuroReaderApp.getInstance().prefs.getSortingKey(), KuroReaderApp.getInstance().prefs.isSortingReverse(), true));
                return list;
            } catch (SMBApiException e) {
                NtStatus status = NtStatus.valueOf(e.getStatusCode());
                if (status == NtStatus.STATUS_STOPPED_ON_SYMLINK) {
                    throw new ErrorCodeException(13);
                }
                if (status == NtStatus.STATUS_ACCESS_DENIED) {
                    throw new ErrorCodeException(12);
                }
                if (status == NtStatus.STATUS_LOGON_FAILURE) {
                    throw new ErrorCodeException(2);
                }
                switch (status) {
                    case STATUS_CONNECTION_DISCONNECTED:
                    case STATUS_CONNECTION_RESET:
                        throw new ErrorCodeException(4);
                    case STATUS_NOT_FOUND:
                        throw new ErrorCodeException(7);
                    default:
                        throw new ErrorCodeException(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new ErrorCodeException(1);
            }
        }
        return null;
    }

    @Override
    public final boolean isConnected() throws ErrorCodeException {
        if (this.smbBackend == 1) {
            if (this.connection == null) {
                throw new ErrorCodeException(3);
            }
            try {
                SmbConnectionCache.getInstance().openSession(this.connection);
                return true;
            } catch (CIFSException e) {
                e.printStackTrace();
                if (e.getMessage() != null) {
                    String message = e.getMessage();
                    if ("Logon failure: unknown user name or bad password.".equalsIgnoreCase(message)) {
                        throw new ErrorCodeException(2);
                    }
                    if (message.startsWith("Failed to connect")) {
                        throw new ErrorCodeException(4);
                    }
                    if (message.startsWith("Access is denied.")) {
                        throw new ErrorCodeException(12);
                    }
                }
                if (e.getCause() != null && e.getCause().toString().startsWith("java.net.UnknownHostException:")) {
                    throw new ErrorCodeException(4);
                }
                throw new ErrorCodeException(1);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new ErrorCodeException(6);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ErrorCodeException(1);
            }
        } else {
            // Only reached for a backend value other than 1, so any value besides 1 and 2 reports
            // not connected.
            if (this.smbBackend != 2) {
                return false;
            }
            if (this.connection == null) {
                throw new ErrorCodeException(3);
            }
            try {
                // For smbj, every failure is reported as code 6, whatever its cause.
                SmbClientCache.getInstance().openSession(this.connection);
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new ErrorCodeException(6);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ErrorCodeException(6);
            }
        }
    }

    @Override
    public final InputStream openStream(FileItem fileEntry, boolean randomAccess) throws IOException, ErrorCodeException {
        if (this.smbBackend == 1) {
            // The jcifs branch builds the URL from fileEntry.path with a trailing slash; the smbj
            // branch delegates to the Uri overload, which reads fileEntry.uri.
            SmbConnectionCache.CachedShare openSession = SmbConnectionCache.getInstance().openSession(this.connection);
            StringBuilder builder = new StringBuilder("smb://");
            builder.append(this.connection.host);
            String sb = builder.toString();
            return openSession.openStream(new SmbFile(new StringBuilder(sb).append(fileEntry.path).append("/").toString().replace('\\', '/'), openSession.connection), randomAccess);
        }
        return openStream(fileEntry.uri, randomAccess);
    }

    public final InputStream openStream(Uri uri, boolean randomAccess) throws IOException, ErrorCodeException {
        InputStream openStream;
        if (this.smbBackend == 1) {
            // Locking on this serialises session lookup and stream opening for concurrent reads
            // through the same driver.
            synchronized (this) {
                SmbConnectionCache.CachedShare openSession = SmbConnectionCache.getInstance().openSession(this.connection);
                // The whole uri string, including any user info from buildUri, is handed to jcifs
                // as the URL.
                openStream = openSession.openStream(new SmbFile(uri.toString().replace('\\', '/'), openSession.connection), randomAccess);
            }
            return openStream;
        }
        synchronized (this) {
            SmbClientCache.SmbClientEntry openSession2 = SmbClientCache.getInstance().openSession(this.connection);
            SmbPath parse = SmbPath.parse("//" + uri.getHost() + uri.getPath());
            // The file is opened read-only, allowing others to read but not to write, with
            // FILE_OPEN, so a missing file fails instead of being created. The randomAccess flag
            // is passed on to the cache entry's openStream.
            return openSession2.openStream(((DiskShare) openSession2.getConnection().connectShare(parse.getShareName())).openFile(parse.getPath(), EnumSet.of(AccessMask.GENERIC_READ), null, EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ), SMB2CreateDisposition.FILE_OPEN, null), randomAccess);
        }
    }

    public final Uri buildUri(SmbFile smbFile) {
        if (this.connection.autoLogin) {
            return Uri.parse(smbFile.getURL().toString());
        }
        return Uri.parse(smbFile.getURL().toString().replace("smb://", String.format("smb://%s:%s@", this.connection.basePath, this.connection.encryptPassword())));
    }

    @Override
    public final Breadcrumb getBreadcrumb(FileItem fileEntry) {
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.items = new ArrayList<>();
        breadcrumb.type = 3;
        // String.split drops trailing empty strings, so "/" gives an empty array and is handled as
        // the root alone. "/comics/dir" gives ["", "comics", "dir"].
        String[] split = fileEntry.path.split("/");
        if (split.length == 0) {
            Breadcrumb.Item item = new Breadcrumb.Item();
            item.title = this.connection.name;
            item.path = "/";
            item.iconRes = getProviderInfo().count;
            breadcrumb.items.add(item);
        } else {
            // Index 0 is always the connection-named root item with path "/". Every later
            // segment's path joins segments 0 to i, each followed by "/". For example,
            // "/comics/dir" yields "/comics/" for i = 1 and "/comics/dir/" for i = 2.
            for (int i = 0; i < fileEntry.path.split("/").length; i++) {
                Breadcrumb.Item item2 = new Breadcrumb.Item();
                if (i == 0) {
                    item2.title = this.connection.name;
                    item2.path = "/";
                    item2.iconRes = getProviderInfo().count;
                } else {
                    // Empty middle segments, such as those from a double slash, produce no item,
                    // so items can be fewer than segments.
                    if (split[i].equals("")) {
                        continue;
                    } else {
                        item2.title = split[i];
                        StringBuilder sb = new StringBuilder();
                        int j = 0;
                        while (j <= i) {
                            sb.append(split[j]);
                            sb.append("/");
                            j++;
                        }
                        item2.path = sb.toString();
                    }
                }
                breadcrumb.items.add(item2);
            }
        }
        // The last item, the deepest folder, is marked as selected, and the full original path is
        // kept on the breadcrumb.
        breadcrumb.selected = breadcrumb.items.size() - 1;
        breadcrumb.path = fileEntry.path;
        return breadcrumb;
    }
}
