/*
 * Brings a Robolectric test to the app's main screen as it stands after the first-run tour.
 * finishedTour writes the tour's preferences, adds an external volume and grants the all-files
 * app-op, so it is called before launch. launch sets up FlexMainActivity from launcherIntent, then
 * blocks in waitFor until viewPager is set. waitFor alternates a looper step with 20 ms sleeps,
 * because background threads post their results to the main looper, which only runs when the test
 * idles it.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import br.com.telbetix.leitor_manga.FlexMainActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The main screen as the finished first-run tour leaves it (tour done, full storage mode chosen,
 * all-files access granted), launched from the launcher, and waiting on the app's own threads.
 */
public final class MainScreens {
    private MainScreens() {}

    /** How long a test waits for the app's own threads: long enough for a machine busy with other builds. */
    public static final long WAIT_MS = 60000;

    /**
     * Prefs as the tour leaves them in full (not minimal) storage mode, and all-files access as
     * Settings grants it: Environment.isExternalStorageManager() looks at the first external volume
     * and the app-op of the app's uid. Returns the folder of that volume, named volumeName: Robolectric
     * keeps these folders for all the tests of a run, so each area names its own.
     */
    public static File finishedTour(String volumeName) {
        Application context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the values are stored before any activity
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("first_time_app", false)
                .putBoolean("storage_mode_defined", true)
                .putBoolean("minimal_mode", false)
                .commit();
        File volume = ShadowEnvironment.addExternalDir(volumeName);
        int uid = Process.myUid();
        // The app-op check is keyed by uid and package, so the uid must map to this package for
        // the mode set below to be found.
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, context.getPackageName());
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        return volume;
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FlexMainActivity.class.getName());
    }

    /** Launches FlexMainActivity and waits until StartupTask's thread has built its pages. */
    public static FlexMainActivity launch() {
        FlexMainActivity main = Robolectric.buildActivity(FlexMainActivity.class, launcherIntent()).setup().get();
        // setup returns once the activity is resumed, but viewPager is set from a background
        // thread, so it can still be null here.
        waitFor(() -> main.viewPager != null);
        return main;
    }

    /** Idles the main looper until the condition holds (background threads post to it), at most WAIT_MS. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** Runs looperStep until the condition holds (background threads post to the main looper), at most WAIT_MS. */
    public static void waitFor(BooleanSupplier condition, Runnable looperStep) {
        // The deadline is fixed once and checked only between steps, so a looper step that runs
        // past the 60000 ms mark is not cut short.
        long end = System.currentTimeMillis() + WAIT_MS;
        // Stepping before the first check lets a condition that queued posts already satisfy pass
        // without any sleep.
        looperStep.run();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            looperStep.run();
        }
    }
}
