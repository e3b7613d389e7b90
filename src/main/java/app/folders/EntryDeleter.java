/*
 * Background thread that checks one book at the given index of the sync task's existing entries
 * and, only when its file is no longer a regular file, removes it from the app's sorted list, the
 * database and its cover on disk.
 */
package app.folders;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.model.ComicBook;

import java.io.File;

public final class EntryDeleter extends Thread {

    public final int index;
    public final LibrarySyncTask owner;

    public EntryDeleter(LibrarySyncTask owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        ComicBook book = owner.existingEntries.get(index);
        if (!book.getFile().isFile()) {
            try {
                KuroReaderApp app = KuroReaderApp.getInstance();
                app.ensureItemsLoaded();
                app.sortedItems.remove(book);

                // The database key pairs the row id with the joined path, so folder /comics and
                // file a.cbz give /comics/a.cbz.
                KuroReaderApp.getInstance().database.deleteComic(book.id, book.filepath + "/" + book.filename);
                // Not reached if deleteComic throws, and then the cover is kept.
                owner.libraryChanged = true;
                File file = new File(book.cover);
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
