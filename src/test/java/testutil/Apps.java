/*
 * Restarts KuroReaderApp's statically kept instance for each test, and can wipe its databases and
 * preferences the way a fresh install would have none.
 */
package testutil;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric makes a new application for every test, but KuroReaderApp keeps the first one in a
 * static field: start each test's own application as Android starts it.
 */
public final class Apps {
    private Apps() {}

    public static KuroReaderApp start() {
        // Clearing the static field before onCreate lets this test's application become the
        // instance, instead of the one from the previous test.
        KuroReaderApp.instance = null;
        RuntimeEnvironment.getApplication().onCreate();
        return KuroReaderApp.getInstance();
    }

    /**
     * What "Clear storage" leaves of the app (a fresh install): no databases, no settings, no library
     * folders. The open database helpers are closed first.
     */
    public static void clearStorage(KuroReaderApp app) {
        // The helpers are closed before their database files are deleted, so no open connection
        // keeps using them.
        app.database.comicHelper.close();
        app.database.recentsHelper.close();
        app.database.bookmarksHelper.close();
        app.database.connectionsHelper.close();
        for (String db : new String[] {"comics.db", "recents.db", "bookmarks.db", "file_manager.db"}) {
            app.deleteDatabase(db);
        }
        app.deleteSharedPreferences(app.getPackageName() + "_preferences");
        app.deleteSharedPreferences("folder_manager");
    }
}
