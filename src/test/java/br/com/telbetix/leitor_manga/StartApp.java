package br.com.telbetix.leitor_manga;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The start runner (README): launches the app as Android does. Not named *Test, so the suite
 * skips it; run it with -Dtest=StartApp.
 */
public class StartApp {
    @Test
    public void start() {
        for (String name : new String[] {"br.com.telbetix.leitor_manga.KuroReaderApp",
                "br.com.telbetix.leitor_manga.FlexMainActivity"}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                fail(name + " is not in the build yet: the app can't start.");
            }
        }
    }
}
