package mainlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.Process;
import android.preference.PreferenceManager;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * Starts the main screen from its launcher intent as it is after the first-run tour: tour done,
 * full storage access chosen and granted. Waits for StartupTask's thread to build the pages.
 */
public final class MainScreen {
    private MainScreen() {}

    public static FlexMainActivity launch(String defaultMode) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_time_app", false)
                .putBoolean("storage_mode_defined", true)
                .putBoolean("minimal_mode", false)
                .putString("default_mode", defaultMode)
                .commit();
        // Environment.isExternalStorageManager() falls back on this permission (app-op unset).
        // Environment.isExternalStorageManager() looks at the first external volume.
        File sdcard = ShadowEnvironment.addExternalDir("sdcard");
        // The Files page's drawer names the device's volumes.
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", sdcard, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackagesForUid(Process.myUid(), RuntimeEnvironment.getApplication().getPackageName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FlexMainActivity.class.getName());
        FlexMainActivity activity = Robolectric.buildActivity(FlexMainActivity.class, launcher).setup().get();
        for (int i = 0; i < 500 && activity.viewPager == null; i++) {
            idle();
            sleep(10);
        }
        idle();
        return activity;
    }

    /** Runs the main looper until the work posted by background threads has settled. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads post to it). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            sleep(10);
        }
        idle();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static KuroReaderApp app() {
        return KuroReaderApp.getInstance();
    }
}
