/*
 * Builds a ready-to-use main screen for library tests. open() starts the app with the
 * finished-tour state, writes three comics and adds ComicInfo.xml to Beta, scans the folder with
 * LibrarySyncTask, then launches FlexMainActivity and waits for its pager. The instance methods
 * then act on that screen. They lay out the window so list rows exist, find rows by file name
 * through the adapter's comics, open popups by watching for new window roots, and read comics back
 * from the app database.
 */
package libitems;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.folders.LibrarySyncTask;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.ComicInfoFragment;
import app.library.ui.LibItemsText;
import app.library.ui.LibraryFragment;
import app.model.ComicBook;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.File;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mainlib.LibraryFolder;

import testutil.Apps;
import testutil.ComicFiles;
import testutil.MainScreens;

/**
 * The state the finished first-run tour leaves (all-files access, tour done), a library folder of
 * three comics scanned by the app's LibrarySyncTask, and the main screen launched on its Library page.
 */
public final class LibraryScreen {
    /**
     * Order of the comics written to the library folder; Beta is then rewritten with metadata.
     */
    public static final String[] NAMES = {"Alpha.cbz", "Beta.cbz", "Gamma.cbz"};

    public final KuroReaderApp app;
    public final File folder;
    /**
     * Set by launch(); both are replaced each time launch runs.
     */
    public FlexMainActivity activity;
    public ActivityController<FlexMainActivity> controller;

    private LibraryScreen(KuroReaderApp app, File folder) {
        this.app = app;
        this.folder = folder;
    }

    /** Writes and scans the library folder, then launches the main screen. */
    public static LibraryScreen open(File folder) throws Exception {
        KuroReaderApp app = Apps.start();
        MainScreens.finishedTour("emulated");
        LibraryFolder.create(folder, NAMES);
        // Beta carries ComicInfo.xml metadata.
        Map<String, byte[]> beta = new java.util.LinkedHashMap<>(ComicFiles.pages(3));
        beta.put("ComicInfo.xml", ("<?xml version=\"1.0\"?><ComicInfo><Series>Beta Saga</Series><Title>Second Dawn</Title>"
                + "<Writer>Ann Writer</Writer><Web>https://example.org/beta</Web></ComicInfo>").getBytes("UTF-8"));
        ComicFiles.zip(new File(folder, "Beta.cbz"), beta);
        // Runs the scan on the test thread, so the database holds the comics before the main
        // screen loads them.
        new LibrarySyncTask(app, 1).run();
        LibraryScreen screen = new LibraryScreen(app, folder);
        screen.launch();
        return screen;
    }

    public void launch() throws Exception {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(FlexMainActivity.class, MainScreens.launcherIntent()).setup();
        activity = controller.get();
        // StartupTask loads the items on its own thread, then posts initViews.
        MainScreens.waitFor(() -> activity.viewPager != null, LibraryScreen::idle);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the window out so that the lists bind their rows. Tall: flex_fragment_library still
     * stacks all its views above the list (its arrangement is the Library page's own job).
     */
    public void layout() {
        idle();
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 6000 specs give every view a size, so the RecyclerViews bind rows even
        // under the stacked views.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** Holds a finger on the view past the long-press timeout; returns the window that opened. */
    public View longPress(View view) {
        // The window roots before the touch; any root not in this set afterwards belongs to the
        // window that opened.
        java.util.Set<String> before = new java.util.HashSet<>(
                java.util.Arrays.asList(android.view.WindowManagerGlobal.getInstance().getViewRootNames()));
        long now = android.os.SystemClock.uptimeMillis();
        // Only ACTION_DOWN at (10, 10) is sent, with no UP, so the long press fires from the
        // timeout alone.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the clock 100 ms past the long-press timeout so the pending long-press callback
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                android.view.ViewConfiguration.getLongPressTimeout() + 100));
        // Returns the first new root, or null when the press opened no window.
        for (String name : android.view.WindowManagerGlobal.getInstance().getViewRootNames()) {
            if (!before.contains(name)) {
                return android.view.WindowManagerGlobal.getInstance().getRootView(name);
            }
        }
        return null;
    }

    /** Library page, long press on the comic's cover, "info" in the popup: its details page. */
    public ComicInfoFragment openInfo(String filename) {
        // Assumes the long press opened a popup; a null popup makes the click below throw.
        View popup = longPress(row(library().comicList, filename));
        popup.findViewById(br.com.telbetix.leitor_manga.R.id.book_info_button).performClick();
        idle();
        return fragment(ComicInfoFragment.class);
    }

    /** Runs the main looper until the condition holds (work done on the app's own threads). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        MainScreens.waitFor(done, LibraryScreen::idle);
        idle();
    }

    /** Long-clicks the view and returns the popup window it opened. */
    public View popup(View view) {
        java.util.Set<String> before = new java.util.HashSet<>(
                java.util.Arrays.asList(android.view.WindowManagerGlobal.getInstance().getViewRootNames()));
        // performLongClick calls the long-click handling directly, without waiting for the timeout
        // as longPress does.
        view.performLongClick();
        idle();
        for (String name : android.view.WindowManagerGlobal.getInstance().getViewRootNames()) {
            if (!before.contains(name)) {
                return android.view.WindowManagerGlobal.getInstance().getRootView(name);
            }
        }
        return null;
    }

    /** Drawer "Series", then the series of that comic: its category page. */
    public ComicCategoryFragment openSeries(String filename) {
        activity.findViewById(br.com.telbetix.leitor_manga.R.id.menu_series).performClick();
        idle();
        LibraryFragment library = library();
        layout();
        // Series rows are matched by the comic's compiledName in their text.
        String name = comic(filename).compiledName;
        RecyclerView list = library.comicList;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first row whose text contains the name is clicked; layout runs again so the
            // category page's list binds.
            if (LibItemsText.of(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
                idle();
                layout();
                return fragment(ComicCategoryFragment.class);
            }
        }
        throw new AssertionError("no series " + name + " in " + list.getAdapter());
    }

    /**
     * Returns the first attached fragment of that class, or null when there is none.
     */
    public <T extends androidx.fragment.app.Fragment> T fragment(Class<T> cls) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    public LibraryFragment library() {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LibraryFragment) {
                return (LibraryFragment) f;
            }
        }
        throw new AssertionError("no LibraryFragment");
    }

    /** The row of the library list showing the comic of that file name. */
    public View row(RecyclerView list, String filename) {
        // Lays out first so that rows exist; before layout the list has no children.
        layout();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Rows being removed report a negative position and are skipped.
            int pos = list.getChildAdapterPosition(child);
            ComicBook comic = pos < 0 ? null : comicAt(list.getAdapter(), pos);
            if (comic != null && filename.equals(comic.filename)) {
                return child;
            }
        }
        // On a miss, builds the chain of parents with sizes and visibility so a failure shows why
        // the row was not bound.
        StringBuilder chain = new StringBuilder();
        for (View v = list; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            chain.append(v.getClass().getSimpleName()).append(':').append(v.getWidth()).append('x').append(v.getHeight())
                    .append(v.getVisibility() == View.VISIBLE ? "" : "(hidden)").append(" < ");
        }
        throw new AssertionError(chain + "no row for " + filename + " among " + list.getChildCount() + " " + list.getAdapter()
                + " " + (list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()) + " h=" + list.getHeight()
                + " shown=" + list.isShown() + " lm=" + list.getLayoutManager());
    }

    /**
     * Only the two library adapters expose their comics; any other adapter yields null, so no row
     * matches.
     */
    private static ComicBook comicAt(RecyclerView.Adapter<?> adapter, int pos) {
        if (adapter instanceof app.ui.list.LibraryAdapter3) {
            return ((app.ui.list.LibraryAdapter3) adapter).comics.get(pos);
        }
        if (adapter instanceof app.ui.list.LibraryAdapter2) {
            return ((app.ui.list.LibraryAdapter2) adapter).comics.get(pos);
        }
        return null;
    }

    public ComicBook comic(String filename) {
        // Searches the database on each call, so the sync tests' waits see progress and favourites
        // written by other threads.
        for (ComicBook c : app.database.getAllComics()) {
            if (filename.equals(c.filename)) {
                return c;
            }
        }
        return null;
    }
}
