/*
 * Launches FlexMainActivity under Robolectric in its after-tour state: a chosen default_mode
 * preference and one mounted primary volume. It then waits until the activity has built its
 * viewPager. layout gives a view an exact 1080x1920 measure and layout pass, so lists inside it
 * create their holders. idle drains the main looper of work posted from background threads.
 */
package mainlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import testutil.MainScreens;

/**
 * Starts the main screen from its launcher intent as it is after the first-run tour: tour done,
 * full storage access chosen and granted. Waits for StartupTask's thread to build the pages.
 */
public final class MainScreen {
    private MainScreen() {}

    public static FlexMainActivity launch(String defaultMode) {
        File sdcard = MainScreens.finishedTour("sdcard");
        // commit writes synchronously, so the preference is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default_mode", defaultMode)
                .commit();
        // The Files page's drawer names the device's volumes.
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // The list is reset first, so the drawer lists only this one primary volume, rooted at the
        // tour's sdcard folder.
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", sdcard, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        FlexMainActivity activity;
        // As on a device, the window gets its first layout before StartupTask's thread is through
        // (it waits for the app's lock in ensureItemsLoaded): the pager then adds its pages at once.
        synchronized (KuroReaderApp.getInstance()) {
            activity = Robolectric.buildActivity(FlexMainActivity.class, MainScreens.launcherIntent()).setup().get();
            layout(activity.getWindow().getDecorView());
        }
        // Polls until the activity has its pager, which can only happen once the lock above has
        // been released.
        MainScreens.waitFor(() -> activity.viewPager != null);
        return activity;
    }

    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper until the work posted by background threads has settled. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static KuroReaderApp app() {
        return KuroReaderApp.getInstance();
    }
}
