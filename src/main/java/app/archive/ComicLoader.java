/*
 * Turns a file, folder or file-list entry into a ComicReader. It picks the reader class from the
 * file's leading bytes, points the reader at a shared tmp cache folder and opens it. loadComic
 * handles FileItems reached by path, content URI or SMB share, and passes readable local files to
 * loadComicFromFile. The try methods wrap both and turn any exception into null. In fast mode the
 * page scan runs before the call returns.
 */
package app.archive;

import android.content.Context;

import app.model.ComicBook;
import app.util.ActivityTracker;
import app.util.FileSignatureMatcher;
import app.filesystem.smb.SmbFileSystem;
import app.xml.EpubParser;
import saf.SafUriUtils;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class ComicLoader {

    /**
     * Loads from a FileItem that may be local, SAF-backed or on an SMB share. Failures throw
     * IOException with FILE_NOT_READABLE, FILE_NOT_FOUND or FILE_NOT_COMPATIBLE, but an unmatched
     * or disconnected SMB account returns null instead.
     */
    public static ComicReader loadComic(Context c, FileItem fileEntry, boolean fast) throws Exception {
        // Selectability is checked first, so even an existing, readable file is refused with
        // FILE_NOT_READABLE when isSelectable is false.
        if (!fileEntry.isSelectable) throw new IOException("FILE_NOT_READABLE");

        ComicReader comic = null;
        // Shortcut: an existing, readable plain file that is neither a folder nor an image archive
        // skips stream sniffing and is matched by path instead.
        if (fileEntry.getFile().exists() && fileEntry.getFile().canRead() && !fileEntry.isDirectory && !fileEntry.isImageArchive)
            return loadComicFromFile(c, fileEntry.getFile(), fast);

        if (fileEntry.isDirectory)
            comic = new ArchivePages();
        else if (fileEntry.isImageArchive) {
            comic = new ArchivePages(fileEntry);
            // For an image archive, the reader is built from the original entry, and fileEntry is
            // then replaced by its parent, so the later openEntry call receives the parent.
            fileEntry = fileEntry.getParent();
        } else {
            int type;
            InputStream input = null;

            // The header buffer covers offsets 0 through 510. Signatures are matched at offset 0,
            // except TAR at offset 257.
            byte[] buffer = new byte[512];

            // Type 0 is read through the content resolver. Outside minimal mode, a missing file is
            // instead passed to loadComicFromFile, which then throws FILE_NOT_FOUND.
            if (fileEntry.type == 0) {
                if (!KuroReaderApp.getInstance().isMinimalMode() && !fileEntry.getFile().exists())
                    return loadComicFromFile(c, fileEntry.getFile(), fast);

                Context context = ActivityTracker.getInstance().getCurrentActivity();
                if (context == null) context = KuroReaderApp.getInstance().getApplicationContext();

                if (fileEntry.uri != null)
                    input = context.getContentResolver().openInputStream(fileEntry.uri);

                // If the stored uri is null or yields no stream, a child URI is rebuilt from path
                // and written back to fileEntry.uri, which changes the caller's entry.
                if (input == null) {
                    fileEntry.uri = SafUriUtils.toChildUri(fileEntry.path);
                    input = context.getContentResolver().openInputStream(fileEntry.uri);
                }
            } else if (fileEntry.type == 3) {
                SmbFileSystem smbFileSystem = new SmbFileSystem();
                // The account is looked up by the entry URI's host and user info, and a match is
                // copied onto the new SmbFileSystem before the connection check.
                FileManagerHome.ProviderAccount connection = smbFileSystem.findAccount(fileEntry.uri.getHost(), fileEntry.uri.getUserInfo());
                if (connection != null) smbFileSystem.connection = connection;
                else return null;
                if (!smbFileSystem.isConnected()) return null;
                input = smbFileSystem.openStream(fileEntry, false);
            } else if (fileEntry.type == 5) {
                Context context = ActivityTracker.getInstance().getCurrentActivity();
                if (context == null) context = KuroReaderApp.getInstance().getApplicationContext();

                if (fileEntry.uri != null)
                    input = context.getContentResolver().openInputStream(fileEntry.uri);

                if (input == null) {
                    fileEntry.uri = SafUriUtils.toChildUri(fileEntry.path);
                    input = context.getContentResolver().openInputStream(fileEntry.uri);
                }
            }

            // Entry types with no branch above also arrive here with null input. This is a plain
            // Exception, not an IOException.
            if (input == null) {
                throw new Exception("FILE_NOT_FOUND");
            }

            // Only the header is needed, so the stream is closed right away and is not handed to
            // the reader.
            input.read(buffer, 0, 511);
            input.close();

            // The first match wins, in the order below, and both RAR signatures map to the same
            // reader. Any exception while matching is rethrown as an IOException with no message.
            try {
                if (FileSignatureMatcher.matchesBytesAt(FileSignatureMatcher.Signatures.RAR5_SIGNATURE, buffer, 0))
                    type = 2;
                else if (FileSignatureMatcher.matchesBytesAt(FileSignatureMatcher.Signatures.RAR4_SIGNATURE, buffer, 0))
                    type = 1;
                else if (FileSignatureMatcher.matchesBytesAt(FileSignatureMatcher.Signatures.ZIP_SIGNATURE, buffer, 0))
                    type = 3;
                else if (FileSignatureMatcher.matchesBytesAt(FileSignatureMatcher.Signatures.SEVEN_ZIP_SIGNATURE, buffer, 0))
                    type = 5;
                else if (FileSignatureMatcher.matchesBytesAt(FileSignatureMatcher.Signatures.PDF_SIGNATURE, buffer, 0))
                    type = 6;
                else if (FileSignatureMatcher.matchesBytesAt(FileSignatureMatcher.Signatures.TAR_SIGNATURE, buffer, 257))
                    type = 4;
                else type = 0;
            } catch (Exception e) {
                throw new IOException();
            }

            // Types 0 and 6 (PDF) have no case, so comic stays null and FILE_NOT_COMPATIBLE is
            // thrown below.
            switch (type) {
                case 1, 2 -> comic = new RarSource();
                case 3 -> comic = new ZipSource();
                case 4 -> comic = new TarSource();
                case 5 -> comic = new SevenZipSource();
            }
        }

        if (comic != null) {
            comic.cacheDir = getTempDir();
            if (!comic.cacheDir.exists()) comic.cacheDir.mkdir();
        }

        if (comic == null)
            throw new IOException("FILE_NOT_COMPATIBLE");

        // In fast mode, taskStarted is set before opening and scanPages(null) runs in this call;
        // otherwise only openEntry runs here.
        if (fast) {
            comic.taskStarted = true;
            comic.openEntry(fileEntry, c);
            comic.scanPages(null);
        } else comic.openEntry(fileEntry, c);

        return comic;
    }

    /**
     * The path-based counterpart of loadComic. Existence is checked before readability, so a
     * missing file reports FILE_NOT_FOUND, not FILE_NOT_READABLE. Folders become ArchivePages with
     * no signature check.
     */
    public static ComicReader loadComicFromFile(Context c, File file, boolean fast) throws Exception {
        if (!file.exists()) throw new IOException("FILE_NOT_FOUND");
        if (!file.canRead()) throw new IOException("FILE_NOT_READABLE");

        ComicReader comic = null;
        if (file.isDirectory()) comic = new ArchivePages();
        else {
            int type;
            String path;

            path = file.getAbsolutePath();

            try {
                // Same order and type codes as loadComic, but matched directly on the file at
                // path. For example, a file with no known header gets type 0 and ends in
                // FILE_NOT_COMPATIBLE.
                if (FileSignatureMatcher.matchesFileAt(FileSignatureMatcher.Signatures.RAR5_SIGNATURE, path, 0))
                    type = 2;
                else if (FileSignatureMatcher.matchesFileAt(FileSignatureMatcher.Signatures.RAR4_SIGNATURE, path, 0))
                    type = 1;
                else if (FileSignatureMatcher.matchesFileAt(FileSignatureMatcher.Signatures.ZIP_SIGNATURE, path, 0))
                    type = 3;
                else if (FileSignatureMatcher.matchesFileAt(FileSignatureMatcher.Signatures.SEVEN_ZIP_SIGNATURE, path, 0))
                    type = 5;
                else if (FileSignatureMatcher.matchesFileAt(FileSignatureMatcher.Signatures.PDF_SIGNATURE, path, 0))
                    type = 6;
                else if (FileSignatureMatcher.matchesFileAt(FileSignatureMatcher.Signatures.TAR_SIGNATURE, path, 257))
                    type = 4;
                else type = 0;
            } catch (Exception e) {
                throw new IOException();
            }

            switch (type) {
                case 1, 2 -> comic = new RarSource();
                case 3 -> comic = new ZipSource();
                case 4 -> comic = new TarSource();
                case 5 -> comic = new SevenZipSource();
            }
        }

        if (comic != null) {
            comic.cacheDir = getTempDir();
            if (!comic.cacheDir.exists()) comic.cacheDir.mkdir();
        }

        if (comic == null)
            throw new IOException("FILE_NOT_COMPATIBLE");

        if (fast) {
            comic.taskStarted = true;
            comic.openFile(file, c);
            comic.scanPages(null);
        } else comic.openFile(file, c);

        return comic;
    }

    /**
     * Returns "<cache path>/tmp". mkdir creates only that last level, so the cache directory must
     * already exist.
     */
    public static File getTempDir() {
        final String cacheDir = Utils.getCacheDirPath();
        final File tmpDir = new File(cacheDir, "tmp");
        if (!tmpDir.exists()) tmpDir.mkdir();
        return tmpDir;
    }

    /**
     * Readable, selectable type 0 entries that are not image archives take the path loader. Any
     * exception becomes null, and loadComic can
     * also return null itself.
     */
    public static ComicReader tryLoadComic(Context context, FileItem fileEntry) {
        try {
            if (fileEntry.type == 0 && fileEntry.getFile().canRead() && fileEntry.isSelectable && !fileEntry.isImageArchive)
                return loadComicFromFile(context, fileEntry.getFile(), true);
            // All other entries, including content-URI, SMB, folder and image-archive ones, go to
            // loadComic in fast mode.
            return loadComic(context, fileEntry, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fast-mode load of a File; any failure, including FILE_NOT_FOUND or FILE_NOT_COMPATIBLE,
     * comes back as null.
     */
    public static ComicReader tryLoadFile(Context context, File file) {
        try {
            return loadComicFromFile(context, file, true);
        } catch (Exception e) {
            return null;
        }
    }

    public static ComicReader tryLoadPath(Context context, String path) {
        try {
            return loadComicFromFile(context, new File(path), true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a FileItem for a ComicBook and loads it in fast mode. Every exception, and every case
     * where no entry is built, yields null.
     */
    public static ComicReader tryLoadItem(Context context, ComicBook item) {
        try {
            FileItem entry = null;

            // Outside minimal mode, the entry comes from EpubParser.createFileEntry on the item's
            // file.
            if (!KuroReaderApp.getInstance().isMinimalMode())
                entry = EpubParser.createFileEntry(item.getFile());
            else if (SafUriUtils.isInPermittedTree(item.filepath)) {
                entry = new FileItem();
                entry.type = item.fileSource;
                entry.name = item.filename;
                entry.size = item.fileSize;
                entry.path = item.filepath + "/" + item.filename;
                entry.uri = SafUriUtils.toDocumentUri(entry.path);
                entry.extension = item.type;
            }

            if (entry == null)
                return null;

            return loadComic(context, entry, true);
        } catch (Exception e) {
            return null;
        }
    }
}
