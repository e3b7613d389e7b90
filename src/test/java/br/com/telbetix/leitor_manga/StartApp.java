/*
 * Runs the app once in Robolectric and shows what it would put on screen. It resolves the launcher
 * activity, or the handler of a file given in a system property, through the manifest. It then
 * follows up to four activities that the screens start on their own, printing each screen's
 * visible view tree. Optionally it fills the library from a folder first. Finally it ends the
 * reader's reveal by hand and renders the last window into a phone-sized PNG.
 */
package br.com.telbetix.leitor_manga;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.folders.LibrarySyncTask;
import app.library.ui.AnimationEndListener;

import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import reader.ReaderFragment;

import testutil.Apps;
import testutil.MainScreens;

/**
 * The start runner (README): launches the app as Android does, the application from the manifest,
 * then the launcher activity, or with -Dstart.file=PATH an ACTION_VIEW intent for that file to the
 * activity that the manifest registers for it; with -Dstart.library=DIR the first-run tour is done
 * and DIR is the scanned library folder. It prints the screen as text and saves a PNG of the
 * window as target/start.png. Not named *Test, so the suite skips it: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The steps must stay in this order: the application and storage are prepared first, so that
     * the first activity sees the tour's state and the library already filled.
     */
    @Test
    public void start() throws Exception {
        // This run's application (KuroReaderApp keeps an earlier test's in a static field).
        Apps.start();
        // The device's primary storage volume, which a phone has and Robolectric leaves out; with
        // -Dstart.library, the app as the finished first-run tour leaves it, with that folder scanned.
        String library = System.getProperty("start.library");
        // An empty property counts as absent, so "-Dstart.library=" with no value falls back to
        // the bare storage volume.
        if (library != null && !library.isEmpty()) {
            MainScreens.finishedTour("sdcard");
            // The path is made absolute, so a relative DIR given on the command line resolves
            // against the working directory before it is stored.
            scanned(new File(library).getAbsoluteFile());
        } else {
            ShadowEnvironment.addExternalDir("sdcard");
        }
        String file = System.getProperty("start.file");
        Intent intent;
        if (file != null && !file.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("br.com.telbetix.leitor_manga");
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Null means no manifest intent filter takes the intent, such as a file extension the app
        // does not register, and the run stops with the intent in the message.
        if (info == null) {
            throw new AssertionError("No activity of the manifest takes " + intent);
        }
        // The explicit class name lets the loop load the activity class from the intent.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = null;
        // Follows the activities that a screen starts by itself (first-run tour, permissions).
        for (int hop = 0; intent != null && hop < 4; hop++) {
            // The hop limit of four stops two screens that start each other from looping forever.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            // The screens load on their own threads and post the results.
            for (int i = 0; i < 20; i++) {
                // Twenty rounds, each of 50 ms real sleep and 100 ms of looper time: about one
                // second for background threads and two seconds of posted main-thread work per
                // screen.
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            activity = controller.get();
            System.out.println("Screen of " + cls.getSimpleName() + ":");
            print(activity.getWindow().getDecorView(), "  ");
            // Only a next activity inside this app is followed. A system intent, such as a picker
            // or permission request, is printed and ends the walk, and the last screen reached is
            // the one drawn.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            if (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(activity.getPackageName()))) {
                System.out.println("It asks the system for " + intent);
                intent = null;
            }
        }
        // Robolectric's graphics never end the reader's circular reveal of its page: run what its end
        // runs, so that the PNG shows the page instead of the splash.
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ReaderFragment) {
                    // The reveal's end listener is called by hand with the splash view, doing what
                    // the finished animation would do.
                    new AnimationEndListener((ReaderFragment) fragment, activity.findViewById(R.id.comic_splash)).onAnimationEnd(null);
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout gives the window a phone-sized frame, the same
        // size as the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is missing.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** The folder as the library folder, scanned as the tour's "start and scan" does. */
    private static void scanned(File folder) {
        KuroReaderApp app = KuroReaderApp.getInstance();
        FolderManager folders = new FolderManager();
        // Every earlier folder entry is dropped, so the given folder is the only one saved.
        folders.entries.clear();
        folders.entries.add(FolderEntry.fromFileItem(FileItem.fromPath(folder.getPath())));
        folders.save();
        // run() is called directly, so the sync completes on this thread before any activity
        // starts.
        new LibrarySyncTask(app, 1).run();
    }

    private static void print(View v, String indent) {
        // A view that is not VISIBLE is skipped along with all its children, so the printout shows
        // only what is on screen.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // The id's resource entry name is printed when it has one.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        // Only non-empty text is printed, in quotes.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
