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
        KuroReaderApp.instance = null;
        RuntimeEnvironment.getApplication().onCreate();
        return KuroReaderApp.getInstance();
    }
}
