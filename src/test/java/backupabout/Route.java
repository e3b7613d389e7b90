/*
 * Static helpers that bring the app and its screens into the state a test needs, as a person would
 * get there. startAfterTour and newProcess prepare the application object, and freshFileProvider
 * empties FileProvider's static path cache by reflection. main and follow walk from the main
 * screen to the activities it starts, and toastTitle reads the title of the last custom toast.
 */
package backupabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import testutil.Apps;
import testutil.MainScreens;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test helper: the way from the launcher to a screen, as a person goes there. */
public final class Route {
    /**
     * Only static helpers; no instances.
     */
    private Route() {}

    /**
     * The app as the finished first-run tour leaves it (all-files mode), without the FileProvider
     * paths an earlier test left (see freshFileProvider).
     */
    public static KuroReaderApp startAfterTour() {
        KuroReaderApp app = Apps.start();
        MainScreens.finishedTour("sdcard");
        freshFileProvider();
        return app;
    }

    /**
     * A new process of the app (after a restart): Robolectric keeps the one application object,
     * so it is made to initialise again as a new process would.
     */
    public static KuroReaderApp newProcess() {
        // The flag is reset before Apps.start, so the start-up sees an app that is not yet
        // initialised.
        KuroReaderApp.getInstance().initialized = false;
        return Apps.start();
    }

    /**
     * FileProvider keeps its paths in a static cache, filled by the first test of the JVM with that
     * test's data folder; a new process starts without it.
     */
    public static void freshFileProvider() {
        try {
            // sCache is FileProvider's private static map, so get(null) reads it; clearing it
            // keeps the same map object. If the field cannot be found, the test fails with an
            // AssertionError instead of going on with stale paths.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches FlexMainActivity and waits until the start-up task has built the side menu. */
    public static FlexMainActivity main() {
        FlexMainActivity main = MainScreens.launch();
        // The settings button gets its listener only once the start-up task has built the menu, so
        // its listener is the signal that the menu is ready.
        MainScreens.waitFor(() -> main.findViewById(R.id.btn_menu_settings).hasOnClickListeners());
        return main;
    }

    /** Builds the activity that `from` started last, with the intent it was started with. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so a later call sees the following start or
        // null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // The class is checked before building, so a click that started some other screen fails
        // here with a clear message.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        // Idles so that work posted during setup has run when the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Title of the last AlertToast shown, or null. */
    public static String toastTitle() {
        // Null when no toast has been shown in this test.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // Expects the toast's custom layout, with its title in R.id.title.
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }
}
