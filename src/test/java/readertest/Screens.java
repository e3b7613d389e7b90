/*
 * Helpers the reader tests share for driving the app under Robolectric, whose main looper runs
 * only when told to. waitFor alternates between advancing that looper's clock and sleeping in real
 * time, so the app's background threads can post results and have them handled. The tap and click
 * helpers idle the looper after acting for the same reason. Other helpers find toolbar buttons by
 * tag, tap pages at a fraction of their width, finish the splash reveal by hand, build activities
 * from started intents and collect visible views of a type.
 */
package readertest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReaderPageViewHolder;
import app.library.ui.AnimationEndListener;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import reader.ReaderFragment;

import testutil.MainScreens;

/** Test helpers of the reader tests: waiting on the app's own threads, finding views. */
public final class Screens {
    private Screens() {}

    /**
     * Lets the main looper and the clock run (the reader loads pages on its own threads and posts
     * the results, and its splash leaves by a 500 ms animation) until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in real time, not looper time, because the work waited for runs on real
        // threads.
        long end = System.currentTimeMillis() + MainScreens.WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each pass moves the looper clock 100 ms and runs what is due, then sleeps 20 ms so
            // background threads can post more. A 500 ms animation thus ends within about five
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the final pass left queued, so the caller sees a settled main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reader's toolbar button of the action with that id (ActionDefinition tags each button). */
    public static View actionButton(ReaderFragment reader, int actionId) {
        // Searching from the window's root view finds the button in any bar, not only the top one.
        View button = reader.activity.findViewById(R.id.top_bar).getRootView().findViewWithTag(actionId);
        assertNotNull("button " + actionId, button);
        return button;
    }

    public static void tapAction(ReaderFragment reader, int actionId) {
        actionButton(reader, actionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out (1000 x 2000) and taps the row at that position. */
    public static void clickRow(RecyclerView list, int position) {
        // Without an exact measure and layout the list holds no view holders, so the row at that
        // position could not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown page at the given fraction of its width, half way down (the tap zones). */
    public static void tapPage(ReaderFragment reader, float across) {
        // The pager's first child is its inner RecyclerView, and the current item's holder gives
        // the page image.
        RecyclerView list = (RecyclerView) reader.pager.getChildAt(0);
        View page = ((ReaderPageViewHolder) list.findViewHolderForAdapterPosition(reader.pager.getCurrentItem())).pageImage;
        // For across 0.9 on a 1000 px wide page, x is 900 and y is half the page height.
        float x = page.getWidth() * across;
        float y = page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, with nothing between them.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms of looper time lets delayed reactions to the tap run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Robolectric's native graphics never finish a RenderNode animation (there is no render
     * thread), so the reader's splash, which leaves by a circular reveal (SplashRevealRunnable),
     * would stay over the pages. This does what the end of that animation does on a device.
     */
    public static void endSplashReveal(ReaderFragment fragment) {
        new AnimationEndListener(fragment, fragment.activity.findViewById(R.id.comic_splash)).onAnimationEnd(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The bars hide two seconds (of real time) after the comic loads (PollingTask): waiting for
        // it keeps that post from reaching a later test before Robolectric has made its application.
        waitFor("the bars to hide", () -> fragment.controlsHideDelay <= 0 || fragment.fullscreen);
    }

    /**
     * The launcher activity as it is after the first-run tour (tour done, full storage access
     * chosen and granted), once StartupTask's thread has built its pages.
     */
    public static FlexMainActivity launchMain() {
        MainScreens.finishedTour("sdcard");
        return MainScreens.launch();
    }

    /** Builds the activity an intent names, with that intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Intent intent) {
        try {
            // The activity class comes from the intent's component, so the intent must name one.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every visible view of the given type under root. */
    public static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <V extends View> void collect(View v, Class<V> type, List<V> out) {
        // An invisible or gone view is dropped together with its whole subtree, so a hidden root
        // gives an empty list.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth first, in child order, so parents come before their children in the list.
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }
}
