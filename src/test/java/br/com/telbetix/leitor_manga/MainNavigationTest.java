package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Checkable;
import android.widget.TextView;

import app.library.ui.FileListFragment;
import app.library.ui.HistoryFragment;
import app.library.ui.LibraryFragment;

import mainlib.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import testutil.Apps;

/** Job 7: the main screen's three pages, the tab bar, the side menu and the MENU key. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
    @Before
    public void setUp() {
        Apps.start();
    }

    @Test
    public void tabsSwitchPagesAndMenuOpensTheSideMenu() {
        FlexMainActivity main = MainScreen.launch("1");
        assertEquals(3, main.viewPager.getAdapter().getCount());
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LibraryFragment));
        assertNotNull(main.findViewById(R.id.menu_all_comics));

        main.findViewById(R.id.files).performClick();
        MainScreen.idle();
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FileListFragment));
        assertEquals("Internal storage", ((br.com.telbetix.leitor_manga.views.widget.IconButton) main.findViewById(R.id.btn_internal)).textView.getText().toString());

        main.findViewById(R.id.last_read).performClick();
        MainScreen.idle();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HistoryFragment));

        main.findViewById(R.id.menu_button2).performClick();
        assertTrue(main.slideView.opened);
        main.slideView.close();
        assertFalse(main.slideView.opened);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(main.slideView.opened);
    }

    /** Job 9: the side menu's Settings and About entries start their screens. */
    @Test
    public void sideMenuStartsSettingsAndAbout() {
        FlexMainActivity main = MainScreen.launch("1");
        main.findViewById(R.id.menu_button2).performClick();
        main.findViewById(R.id.btn_menu_settings).performClick();
        Intent settings = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(main.slideView.opened);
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
        assertEquals(R.id.last_read, main.navItemId);
        assertTrue(((Checkable) main.findViewById(R.id.last_read)).isChecked());
    }
}
