package cloudtest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Helpers of the metadata and Drive tests: the state a finished first run leaves, and waiting. */
public final class Screens {
    private Screens() {}

    /** Prefs as the setup tour leaves them (full storage mode) and all-files access granted on
     * a primary storage of its own. */
    public static void afterSetup(KuroReaderApp app) {
        File storage = ShadowEnvironment.addExternalDir("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "Internal storage", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        app.prefs.setBooleanPref("first_time_app", false);
        app.prefs.setBooleanPref("storage_mode_defined", true);
        app.prefs.setBooleanPref("minimal_mode", false);
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setPackagesForUid(Process.myUid(), context.getPackageName());
        shadowOf(context).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** The launcher activity, once its start-up thread has built the pages. */
    public static FlexMainActivity launch() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FlexMainActivity main = Robolectric.buildActivity(FlexMainActivity.class, launcher).setup().get();
        waitFor(() -> main.app != null);
        return main;
    }

    /** Runs the main looper until done holds (background threads post to it; its
     * clock runs with the wall clock), at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
