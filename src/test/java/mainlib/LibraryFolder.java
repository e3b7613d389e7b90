/*
 * Builds a folder of three-page .cbz comics and registers it as the only entry in the app's folder
 * list. scanned also runs one LibrarySyncTask pass, so the comics are in the library database
 * before a test reads them.
 */
package mainlib;

import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.folders.LibrarySyncTask;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import testutil.ComicFiles;

/** A library folder of small comics, saved as the app's one library folder. */
public final class LibraryFolder {
    private LibraryFolder() {}

    /** Writes the named .cbz comics (3 pages each) into folder and sets it as the library folder. */
    public static File create(File folder, String... names) throws IOException {
        Map<String, byte[]> pages = ComicFiles.pages(3);
        for (String name : names) {
            File file = new File(folder, name);
            // Names may include subfolders, so the parent folders are created before each archive
            // is written.
            file.getParentFile().mkdirs();
            ComicFiles.zip(file, pages);
        }
        FolderManager manager = new FolderManager();
        // Clearing first means entries saved by earlier calls never add extra folders to the scan.
        manager.entries.clear();
        manager.entries.add(FolderEntry.fromFileItem(FileItem.fromPath(folder.getAbsolutePath())));
        manager.save();
        return folder;
    }

    /** The library folder of these comics (see create), scanned into the library by the app's LibrarySyncTask. */
    public static File scanned(KuroReaderApp app, File folder, String... names) throws IOException {
        create(folder, names);
        new LibrarySyncTask(app, 1).run();
        return folder;
    }
}
