package backupabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import java.util.function.BooleanSupplier;

import testutil.Apps;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helper: the way from the launcher to a screen, as a person goes there. */
public final class Route {
    private Route() {}

    /** Prefs and storage access as the finished first-run tour leaves them (all-files mode). */
    public static void finishedTour(KuroReaderApp app) {
        app.prefs.setBooleanPref("first_time_app", false);
        app.prefs.setBooleanPref("storage_mode_defined", true);
        app.prefs.setBooleanPref("minimal_mode", false);
        // all-files access as Settings grants it: Environment.isExternalStorageManager() looks at
        // the first external volume and the app-op of the app's uid
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * A new process of the app (after a restart): Robolectric keeps the one application object,
     * so it is made to initialise again as a new process would.
     */
    public static KuroReaderApp newProcess() {
        KuroReaderApp.getInstance().initialized = false;
        return Apps.start();
    }

    /**
     * FileProvider keeps its paths in a static cache, filled by the first test of the JVM with that
     * test's data folder; a new process starts without it.
     */
    public static void freshFileProvider() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches FlexMainActivity and waits until the start-up task has built the side menu. */
    public static FlexMainActivity main() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("br.com.telbetix.leitor_manga", FlexMainActivity.class.getName());
        FlexMainActivity main = Robolectric.buildActivity(FlexMainActivity.class, launcher).setup().get();
        waitFor(() -> main.findViewById(R.id.btn_menu_settings).hasOnClickListeners());
        return main;
    }

    /** Idles the main looper until the condition holds (work may run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds the activity that `from` started last, with the intent it was started with. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Title of the last AlertToast shown, or null. */
    public static String toastTitle() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }
}
