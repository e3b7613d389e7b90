/*
 * A helper for Robolectric tests that drives the Files page as a person would. setUpDevice must
 * run first: it writes the prefs, replaces the storage volume list with one primary emulated
 * volume and starts the app. open then launches the main activity, taps the Files tab and keeps
 * the FileListFragment it shows. Every other method acts on that activity and fragment by
 * performing clicks. It then runs the main looper (idle) or waits until the loading view is hidden
 * (waitForList), so what the page posts is in place before the caller asserts. Rows, crumbs,
 * panels and shortcuts are found by their shown text, and a missing one fails with an
 * AssertionError.
 */
package app.library.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import testutil.Apps;
import testutil.MainScreens;

/**
 * Test helper (not a test): starts the app as the finished first-run tour leaves it, with all-files
 * access granted and the device's internal storage (Robolectric's external storage directory) as
 * its one volume, and goes to the Files page by its tab, as a person would.
 */
public final class FilesPage {
    /**
     * The launched activity. Its Robolectric shadow records the activities it starts and delivers
     * picker results to it.
     */
    public final FlexMainActivity activity;
    /**
     * Stays null if no fragment of the activity was a FileListFragment, and then every later call
     * fails with a NullPointerException.
     */
    public final FileListFragment fragment;

    private FilesPage(FlexMainActivity activity, FileListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** Prefs and grants as the tour leaves them, in full or minimal storage mode. */
    public static void setUpDevice(boolean minimalMode) {
        Context context = RuntimeEnvironment.getApplication();
        // In minimal mode the three flags are written directly. commit writes them synchronously,
        // so they are stored before Apps.start below.
        if (minimalMode) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("first_time_app", false)
                    .putBoolean("storage_mode_defined", true)
                    .putBoolean("minimal_mode", true)
                    .commit();
        } else {
            MainScreens.finishedTour("emulated");
        }
        StorageManager sm = context.getSystemService(StorageManager.class);
        // The reset drops every volume the shadow held before, so the page sees only the single
        // volume added next.
        shadowOf(sm).resetStorageVolumeList();
        // The volume's root is the same directory the tests create files in, so those files appear
        // under "Internal storage", and pinFolder can cut paths relative to it.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        // The app starts only after the prefs and the volume list are in place.
        Apps.start();
    }

    /** Launches FlexMainActivity and taps the Files tab. */
    public static FilesPage open() {
        FlexMainActivity activity = MainScreens.launch();
        activity.findViewById(R.id.files).performClick();
        // The tab tap only posts the fragment change, so the looper runs before the fragment
        // manager is searched.
        idle();
        FileListFragment fragment = null;
        // If several FileListFragments are attached, the last one in the manager's list is kept.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileListFragment) {
                fragment = (FileListFragment) f;
            }
        }
        return new FilesPage(activity, fragment);
    }

    /** Taps a button of the Files side menu (drawer_files): internal, Comics, Downloads, home... */
    public void tapDrawer(int id) {
        View menu = fragment.getView().findViewById(R.id.menu_button);
        menu.performClick();
        // The side menu must be shown before its button is looked up on the activity.
        idle();
        activity.findViewById(id).performClick();
        waitForList();
    }

    /** Waits until the folder loader has posted its list. */
    public void waitForList() {
        // A loading view that is no longer VISIBLE is taken as the sign that the loader has posted
        // its list.
        MainScreens.waitFor(() -> fragment.loadingView.getVisibility() != View.VISIBLE);
    }

    /** The names shown by the rows of the file list, in order. */
    public List<String> names() {
        RecyclerView list = fragment.fileList;
        // Forces a layout at a fixed 1080 by 4000 px so the RecyclerView binds its rows now. Only
        // rows that fit in that height become children, so the rows of a long list past that
        // height are not reported.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must hold a TextView with id file_row_text, or this throws.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_row_text)).getText().toString());
        }
        return names;
    }

    /** The row that shows this name. */
    public View row(String name) {
        // Called only for its layout, so that the children checked below are the current rows.
        names();
        RecyclerView list = fragment.fileList;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.file_row_text)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    /** Taps a row and waits for what it starts. */
    public void tap(String name) {
        row(name).performClick();
        // A folder tap loads a new list. After a file tap, which starts the reader, the wait ends
        // as soon as the loading view is hidden.
        waitForList();
    }

    /** The titles of the breadcrumb, first to last. */
    public List<String> crumbs() {
        List<String> out = new ArrayList<>();
        ViewGroup container = fragment.breadcrumb.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            out.add(((TextView) container.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return out;
    }

    /**
     * Taps the first crumb whose text equals title and waits for the list it loads. An unknown
     * title fails and lists the crumbs that are there.
     */
    public void tapCrumb(String title) {
        ViewGroup container = fragment.breadcrumb.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View crumb = container.getChildAt(i);
            if (((TextView) crumb.findViewById(R.id.text)).getText().toString().equals(title)) {
                crumb.performClick();
                waitForList();
                return;
            }
        }
        throw new AssertionError("no crumb " + title + " in " + crumbs());
    }

    /** Long-presses a row as a finger does (the row's touch listener) and returns the popup shown. */
    public View longPress(String name) {
        View row = row(name);
        long now = android.os.SystemClock.uptimeMillis();
        // The ACTION_DOWN arms the view's long-press check. Moving the main looper's clock past
        // the long-press timeout, plus a 50 ms margin, lets that check fire. The ACTION_UP,
        // stamped 700 ms later at the same point, then ends the gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        // This is the latest popup of the whole application, so it is the long-press menu only if
        // nothing popped up after it.
        return popup();
    }

    /** The view of a dialog fragment the Files page showed on the activity, by its tag. */
    public View dialog(String tag) {
        // An unknown tag makes the lookup null, and getView then throws a NullPointerException.
        return ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getView();
    }

    /** The home panel of a storage driver, found by its title (e.g. "Local storage (limited)"). */
    public View panel(String title) {
        // Each child of providers_view is one driver's panel, titled by its provider_title
        // TextView.
        ViewGroup providers = fragment.getView().findViewById(R.id.providers_view);
        for (int i = 0; i < providers.getChildCount(); i++) {
            View panel = providers.getChildAt(i);
            if (((TextView) panel.findViewById(R.id.provider_title)).getText().toString().equals(title)) {
                return panel;
            }
        }
        throw new AssertionError("no panel " + title);
    }

    /** The texts of a panel's fast-access rows. */
    public List<String> fastAccess(View panel) {
        return texts(panel.findViewById(R.id.local_files_fast_access_items));
    }

    /**
     * Taps "add" on a panel's fast access and answers the system folder picker (ACTION_OPEN_DOCUMENT_TREE,
     * Robolectric's activity result) with the primary volume's tree of this folder, as a person picks it.
     */
    public void pinFolder(View panel, java.io.File folder) {
        panel.findViewById(R.id.local_files_add_fast_access).performClick();
        // Runs the looper so the picker launch is recorded before it is read back.
        idle();
        // Reading the next started activity for result consumes that record, so each call sees a
        // new launch.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(picker.getAction())) {
            throw new AssertionError("not the folder picker: " + picker);
        }
        // Strips the storage root and the separator that follows it. For example,
        // root/Comics/Series A gives "Comics/Series A", and the document id "primary:Comics/Series
        // A". The folder must lie under the root, or the cut gives a wrong path or throws.
        String relative = folder.getAbsolutePath()
                .substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
        android.net.Uri tree = android.provider.DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "primary:" + relative);
        // Delivers RESULT_OK to the activity's result handling, as if the picker returned this
        // tree with read, write and persistable grants.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        idle();
    }

    /** Long-presses a fast-access row and confirms the removal dialog. */
    public void unpin(View panel, String name) {
        ViewGroup rows = panel.findViewById(R.id.local_files_fast_access_items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Here the shortcut rows are TextViews themselves, unlike file rows, which hold one.
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(name)) {
                rows.getChildAt(i).performLongClick();
                // The long click opens the "delete_fast_access" dialog, which must be shown before
                // it is looked up.
                idle();
                ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag("delete_fast_access")).getDialog().findViewById(R.id.ok_button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no shortcut " + name);
    }

    /** Opens the view options popup (folder_options) and returns its content. */
    public View viewOptions() {
        fragment.getView().findViewById(R.id.folder_options).performClick();
        idle();
        // Same as popup(): the latest popup window of the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The content of the latest popup window (the item options of a long-pressed row...). */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock, so tasks
        // posted with a delay stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every TextView text under a view, for assertions on what is shown. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A subtree that is INVISIBLE or GONE adds nothing. Otherwise the texts come depth-first,
        // Button texts included, since Button extends TextView.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
