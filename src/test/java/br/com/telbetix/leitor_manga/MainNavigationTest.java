/*
 * Robolectric tests for the main screen's navigation. Its pager has three pages: 0 (last read), 1
 * (library) and 2 (files). They switch pages with the tab bar, open and close the side menu with
 * its button and with the MENU key, and start Settings and About from that menu. The start page
 * follows the mode string passed to MainScreen.launch. The last test runs the lifecycle through a
 * reader visit, a rotation and a language change in Settings. The instance must be kept after the
 * reader visit and replaced after the rotation and after the new language.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.Checkable;
import android.widget.TextView;

import app.library.ui.FileListFragment;
import app.library.ui.HistoryFragment;
import app.library.ui.LibraryFragment;

import androidx.preference.ListPreference;

import libitems.LibraryScreen;

import mainlib.MainScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import testutil.Apps;
import testutil.MainScreens;

/** The main screen's three pages, the tab bar, the side menu and the MENU key. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Apps.start();
    }

    @Test
    public void tabsSwitchPagesAndMenuOpensTheSideMenu() {
        // With the mode string "1" the screen opens on the library page; "0" opens history, as the
        // test further down checks.
        FlexMainActivity main = MainScreen.launch("1");
        assertEquals(3, main.viewPager.getAdapter().getCount());
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LibraryFragment));
        // The library page is on screen, so its menu view has been inflated.
        assertNotNull(main.findViewById(R.id.menu_all_comics));

        main.findViewById(R.id.files).performClick();
        // Tab clicks change page through posted work, so the looper runs before the checks.
        MainScreen.idle();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FileListFragment));
        assertEquals("Internal storage", ((br.com.telbetix.leitor_manga.views.widget.IconButton) main.findViewById(R.id.btn_internal)).textView.getText().toString());

        main.findViewById(R.id.last_read).performClick();
        MainScreen.idle();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HistoryFragment));

        main.findViewById(R.id.menu_button2).performClick();
        // The side menu opens synchronously, with no looper run needed.
        assertTrue(main.slideView.opened);
        main.slideView.close();
        assertFalse(main.slideView.opened);
        // The MENU key opens the menu again after close() shut it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(main.slideView.opened);
    }

    /** The side menu's Settings and About entries start their screens. */
    @Test
    public void sideMenuStartsSettingsAndAbout() {
        FlexMainActivity main = MainScreen.launch("1");
        main.findViewById(R.id.menu_button2).performClick();
        main.findViewById(R.id.btn_menu_settings).performClick();
        Intent settings = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Starting a screen from the side menu also closes the menu.
        assertFalse(main.slideView.opened);
        // Building each started screen checks that it can be created from that exact intent.
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class, settings).setup().get());

        main.findViewById(R.id.btn_menu_about).performClick();
        Intent about = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(AboutActivity.class, about).setup().get());
    }

    @Test
    public void startPageComesFromDefaultMode() {
        FlexMainActivity main = MainScreen.launch("0");
        assertEquals(0, main.viewPager.getCurrentItem());
        // navItemId tracks the selected tab, and that tab's view is checked.
        assertEquals(R.id.last_read, main.navItemId);
        assertTrue(((Checkable) main.findViewById(R.id.last_read)).isChecked());
    }

    /**
     * The main screen comes back from the reader as it was, and after a rotation; it rebuilds itself
     * when a language was chosen in Settings meanwhile.
     */
    @Test
    public void mainScreenResumesAndRebuildsOnlyForANewLanguage() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        ActivityController<FlexMainActivity> controller = screen.controller;
        FlexMainActivity main = screen.activity;
        assertNotNull(main.app);

        // Tapping a library row starts the reader; the main screen is paused and stopped as if the
        // reader covered it.
        screen.row(screen.library().comicList, "Beta.cbz").performClick();
        controller.pause().stop();
        Intent reader = Shadows.shadowOf(main).getNextStartedActivity();
        // The reader runs its full lifecycle and is destroyed before the main screen restarts.
        Robolectric.buildActivity(ViewerActivity.class, reader).setup().pause().stop().destroy();
        controller.restart().resume();
        MainScreen.idle();
        // A plain return must keep the same instance alive and must not rebuild it.
        assertTrue(controller.get() == main && !main.isDestroyed());

        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A rotation recreates the activity; its view pager is set later, so the test waits for
        // it.
        controller.configurationChange(landscape);
        FlexMainActivity rotated = controller.get();
        MainScreens.waitFor(() -> rotated.viewPager != null);
        assertTrue(rotated != main && !rotated.isDestroyed());

        rotated.findViewById(R.id.menu_button2).performClick();
        rotated.findViewById(R.id.btn_menu_settings).performClick();
        controller.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                Shadows.shadowOf(rotated).getNextStartedActivity()).setup();
        ListPreference language = SettingsTest.tab(settings.get(), 0).findPreference("language");
        // Choosing a language in Settings; the main screen is stopped while this happens.
        language.setValue("es");
        MainScreen.idle();
        settings.pause().stop().destroy();
        // On restart the main screen notices the new language and recreates itself, so
        // controller.get() returns a new instance.
        controller.restart().resume();
        MainScreen.idle();
        FlexMainActivity rebuilt = controller.get();
        assertTrue(rebuilt != rotated && rotated.isDestroyed());
        MainScreens.waitFor(() -> rebuilt.viewPager != null);
        // The rebuilt screen runs in the chosen language.
        assertEquals("es", rebuilt.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
