/*
 * Checks under Robolectric that a toolbar layout edited in ViewerSetupActivity is stored and then
 * used by the reader. Each test starts a fresh application and reaches the setup screen through
 * SettingsActivity's reader tab. It then moves the button tagged 303 from the top bar to the
 * middle bar by sending the window hand-built DragEvents. One test saves and opens a two-page zip
 * to find the button in the reader's middle bar. The other saves, resets and expects the default
 * placement on both screens. The layout is saved or reset before the reader opens, because the
 * reader builds its bars from the stored value.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;


import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.ViewerSetupActivity;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import readertest.Screens;
import testutil.Apps;
import testutil.ComicFiles;

/** A button dragged from the top bar to the middle bar in ViewerSetupActivity, saved, shows there in the reader. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarLayoutTest {
    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so both tests can name
     * their archive the same way without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * What the system sends the window during a drag (DragEvent has no public factory): the widest
     * hidden obtain(action, x, y, offsetX, offsetY, flags, localState, ..., result).
     */
    static DragEvent event(int action, float x, float y, Object localState) throws Exception {
        // Of all declared obtain overloads, keeps the one with the most parameters; a tie keeps
        // the first one found.
        Method widest = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (widest == null || m.getParameterCount() > widest.getParameterCount())) {
                widest = m;
            }
        }
        widest.setAccessible(true);
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        float[] floats = {x, y, 0f, 0f};
        int ints = 0;
        int nextFloat = 0;
        // Fills parameters by type, in order. The first int gets the action and later ints get 0.
        // Floats take x, y, then 0 for both offsets. Any boolean is the result, true only for
        // ACTION_DRAG_ENDED. An Object gets localState, and every other type stays null. For
        // event(ACTION_DROP, 1079, 150, fit) the overload gets action, 1079, 150, 0, 0, then flags
        // 0 and fit.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = ints++ == 0 ? action : 0;
            } else if (types[i] == float.class) {
                args[i] = floats[nextFloat++];
            } else if (types[i] == boolean.class) {
                args[i] = action == DragEvent.ACTION_DRAG_ENDED;
            } else if (types[i] == Object.class) {
                args[i] = localState;
            }
        }
        return (DragEvent) widest.invoke(null, args);
    }

    /** The side menu's Settings, reader tab, "extra_buttons" (SwitchCallback case 3). */
    private static ViewerSetupActivity openSetup() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(KuroReaderApp.getInstance(), SettingsActivity.class)).setup().get();
        // Tab 1 is the reader tab; idling lets the pager attach its fragment before it is looked
        // up under the tag FragmentPagerAdapter gives it.
        settings.viewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = settings.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        ((PreferenceFragmentCompat) tab).findPreference("extra_buttons").performClick();
        // Under Robolectric the click only records the started intent; follow builds that
        // ViewerSetupActivity from it.
        return Screens.<ViewerSetupActivity>follow(shadowOf(settings).getNextStartedActivity()).get();
    }

    /**
     * Long press on the fit mode button, then the drag as the system sends it to the window:
     * started, dropped at the middle bar's right end, ended (x, y = 0 once the drop was taken).
     */
    private static View dragFitModeToTheMiddleBar(ViewerSetupActivity setup) throws Exception {
        View fit = setup.topBarLayout.findViewWithTag(303);
        assertNotNull(fit);
        fit.performLongClick();
        View window = setup.getWindow().getDecorView();
        int[] at = new int[2];
        // The drop point must be in window coordinates, since the events go to the decor view. The
        // middle bar's window position plus its width less one gives a point just inside its right
        // edge, half way down.
        setup.middleBarLayout.getLocationInWindow(at);
        window.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, 0, 0, fit));
        window.dispatchDragEvent(event(DragEvent.ACTION_DROP, at[0] + setup.middleBarLayout.getWidth() - 1,
                at[1] + setup.middleBarLayout.getHeight() / 2f, fit));
        window.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, 0, 0, fit));
        return fit;
    }

    @Test
    public void buttonMovedToTheMiddleBarIsSavedAndShownThereInTheReader() throws Exception {
        Apps.start();
        ViewerSetupActivity setup = openSetup();
        View fit = dragFitModeToTheMiddleBar(setup);
        // An identity check: the very view that was dragged now has the middle bar as its parent
        // and is still visible.
        assertTrue(fit.getParent() == setup.middleBarLayout);
        assertEquals(View.VISIBLE, fit.getVisibility());
        setup.findViewById(R.id.button_pos_save).performClick();
        // Saving writes the layout to the reader_buttons_position preference, and the moved
        // button's entry must be in it.
        assertTrue(KuroReaderApp.getInstance().prefs.getStringPref("reader_buttons_position", "").contains("303:2;"));

        // Two pages are enough for the reader to open the comic and build its bars from the saved
        // layout.
        File comic = ComicFiles.zip(tmp.newFile("Bars v01.cbz"), ComicFiles.pages(2));
        ReaderFragment reader = ReadingModesTest.openFile(comic);
        assertNotNull(reader.activity.findViewById(R.id.middle_bar).findViewWithTag(303));
        assertEquals(null, reader.activity.findViewById(R.id.top_bar_buttons).findViewWithTag(303));
    }

    /** Reset (ActionClickListener case 3) after a saved change: the default layout, in the setup screen and the reader. */
    @Test
    public void resetBringsBackTheDefaultLayoutAndSavesIt() throws Exception {
        Apps.start();
        ViewerSetupActivity setup = openSetup();
        dragFitModeToTheMiddleBar(setup);
        setup.findViewById(R.id.button_pos_save).performClick();
        setup.findViewById(R.id.button_pos_reset).performClick();
        assertNotNull(setup.topBarLayout.findViewWithTag(303));
        assertEquals(null, setup.middleBarLayout.findViewWithTag(303));
        assertEquals(14, setup.buttonManager.actions.size()); // each action once
        // Back leaves the setup screen without another save, so the reader below shows only what
        // the reset itself stored.
        setup.onBackPressed();

        File comic = ComicFiles.zip(tmp.newFile("Bars v01.cbz"), ComicFiles.pages(2));
        ReaderFragment reader = ReadingModesTest.openFile(comic);
        assertNotNull(reader.activity.findViewById(R.id.top_bar_buttons).findViewWithTag(303));
        assertEquals(null, reader.activity.findViewById(R.id.middle_bar).findViewWithTag(303));
    }
}
