/*
 * Static helpers that drive Robolectric the way the system would for these tests. They build and
 * resume activities, follow the intents those activities start, and hand a finished child's result
 * back to its parent. They also run the main looper, either once or until a condition holds.
 * storage() sets up a primary emulated volume with all-files access off, which is the state a
 * fresh install starts from. Callers are expected to finish a started activity before passing it
 * to returnResult.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.android.controller.ActivityController;

import testutil.MainScreens;

/** Test helper: launches the app's screens as Android does and follows the ones they start. */
final class Flow {
    private Flow() {}

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and a visible layout; idle then runs the
        // tasks those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * The device's shared storage: Robolectric has none unless a test adds it (a device always has
     * one; Environment.isExternalStorageManager reads it).
     */
    static File storage() {
        // Creates the directory and makes it the external storage root; the volume registered
        // below is primary, emulated and mounted, so storage lookups resolve to this same
        // directory.
        File dir = ShadowEnvironment.addExternalDir("emulated");
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated;0", dir, "Internal storage",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        // Each test starts with the switch off, as on a fresh install.
        setAllFilesAccess(false);
        return dir;
    }

    /** What the system's "All files access" switch does for the app (off on a fresh install). */
    static void setAllFilesAccess(boolean on) {
        AppOpsManager ops = app().getSystemService(AppOpsManager.class);
        // Off is MODE_IGNORED, not the default mode; the op is keyed by the app's uid and package
        // name.
        ops.setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, app().getApplicationInfo().uid, app().getPackageName(),
                on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    static void idle() {
        // Runs only tasks that are due now; delayed tasks need idleAll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until no task is left, delayed ones included. */
    static void idleAll() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** Runs the main looper while background threads work, until done() holds. */
    static void waitFor(BooleanSupplier done) {
        MainScreens.waitFor(done, Flow::idleAll);
    }

    /** Lays the list out and clicks the row that shows text. */
    static void clickItemWithText(RecyclerView list, String text) {
        // Views are not laid out until measured; the width is exact, and rows past the 1920 height
        // are never created, so they cannot match.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches any view whose text contains the given text, ignoring
            // case, so the first row containing it is clicked.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The title of the last AlertToast shown. */
    static String lastToastTitle() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        // Reads a title view inside the toast's own custom view; the lookup depends on that view
        // having an R.id.title child.
        return ((TextView) toast.getView().findViewById(R.id.title)).getText().toString();
    }

    /** Sets the prefs as the finished first-run tour leaves them. */
    static void afterTour() {
        // With this pref false, the main screen opens normally instead of redirecting to the tour.
        KuroReaderApp.getInstance().prefs.setBooleanPref("first_time_app", false);
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    static void returnResult(Activity child, Activity parent) {
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        // Robolectric finds the request code by the child's starting intent, so the child has to
        // have been built from the intent the parent started for a result, as follow does.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** The next activity that from started, which must be of class cls; it is built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each call yields the
        // following one, or null when none is left.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        if (!cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + cls.getName());
        }
        return start(cls, next);
    }
}
