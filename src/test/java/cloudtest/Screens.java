/*
 * Shared setup for the metadata and Drive tests. afterSetup gives the app the prefs of a finished
 * tour and points both the external storage directory and a primary storage volume at the same
 * folder. startForDrive adds a closed Drive address so no test reaches a server by accident, and
 * stopDrive undoes the sign-in and the service afterwards. launch and waitFor run the main looper
 * in timed steps until work posted by background threads has landed.
 */
package cloudtest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;

import google.SignInStandIn;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import testutil.Apps;
import testutil.MainScreens;

/** Helpers of the metadata and Drive tests: the state a finished first run leaves, and waiting. */
public final class Screens {
    private Screens() {}

    /** Prefs and all-files access as the setup tour leaves them (full storage mode), on a primary
     * storage of its own. */
    public static void afterSetup() {
        // finishedTour returns the directory the tour's storage setup used; it becomes the
        // device's primary storage.
        File storage = MainScreens.finishedTour("storage");
        // Both the storage directory and a mounted primary volume are set, so code asking either
        // way sees the same folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "Internal storage", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
    }

    /** A Drive test's app after the setup tour; its Drive address is a closed local port until a test
     * points it at its Drive stand-in. */
    public static KuroReaderApp startForDrive() {
        KuroReaderApp app = Apps.start();
        afterSetup();
        // Written through app.prefs; DriveSyncTest.install later replaces it with the local
        // server's address.
        app.prefs.putString("drive_root_url", "http://127.0.0.1:9/");
        return app;
    }

    /** Signs the Drive test's account out and stops the sync service it started. */
    public static void stopDrive(KuroReaderApp app) {
        SignInStandIn.signOut(app);
        // Tests that never signed in have no service, so the destroy runs only when one exists.
        if (SyncService.instance != null) {
            SyncService.instance.destroy(app);
        }
    }

    /** The launcher activity, once its start-up thread has built the pages. */
    public static FlexMainActivity launch() throws InterruptedException {
        FlexMainActivity main = MainScreens.launch();
        // main.app is set by the start-up thread, so a non-null value shows the pages are built.
        waitFor(() -> main.app != null);
        return main;
    }

    /** Runs the main looper until done holds (background threads post to it; its
     * clock runs with the wall clock), at most MainScreens.WAIT_MS. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each step advances the main looper's clock by 50 ms, so delayed posts come due. The
        // final idle runs whatever became due once the condition held.
        MainScreens.waitFor(done, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
