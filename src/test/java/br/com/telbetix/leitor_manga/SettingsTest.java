/*
 * Checks the settings screen: four tabs, preferences that write the app's shared prefs, the
 * Pro-locked theme, the window flag of the screenshot lock, and a language change that rebuilds
 * both settings and the main screen. open() builds the activity as the side menu would and keeps
 * its controller in the static screen field. Callers re-read that field after a rebuild, since a
 * rebuild replaces the activity. tab() selects a pager page and returns its preference fragment by
 * the pager's tag.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import testutil.Apps;
import testutil.MainScreens;

/** Settings with its four tabs, the app language and the (Pro-locked) theme. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        Apps.start();
        Flow.storage();
        Flow.afterTour();
    }

    /** As the side menu's Settings button opens it (ActionClickListener case 9). */
    static SettingsActivity open() {
        // The controller is kept because a stored language or theme rebuilds the activity.
        // screen.get() then returns the new instance.
        screen = Robolectric.buildActivity(SettingsActivity.class, new Intent(Flow.app(), SettingsActivity.class)).setup();
        Flow.idle();
        // On the first visit the screens store their defaults, and a stored language or theme
        // rebuilds the activity (SettingsActivity.preferenceListener).
        return screen.get();
    }

    /**
     * Controller of the settings screen built last. open() and the language test both assign it.
     */
    static ActivityController<SettingsActivity> screen;

    static PreferenceFragmentCompat tab(SettingsActivity settings, int index) {
        // Switching without smooth scroll, then idling, lets the pager attach the page before it
        // is looked up.
        settings.viewPager.setCurrentItem(index, false);
        Flow.idle();
        // The page on screen, as FragmentPagerAdapter tags it.
        Fragment page = settings.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        // The cast assumes every tab is a preference screen. A page not yet created comes back
        // null, and the caller's findPreference would then throw.
        return (PreferenceFragmentCompat) page;
    }

    @Test
    public void fourTabsAndAReaderSettingReachesTheReaderPrefs() {
        SettingsActivity settings = open();
        TabLayout tabs = settings.findViewById(R.id.tablayout);
        // The tab at index 3 is the files tab.
        assertEquals(4, tabs.getTabCount());
        assertEquals(settings.getString(R.string.settings_files), tabs.getTabAt(3).getText().toString());
        // ltr_comic on the reader tab starts off. A single tap must turn on the app's stored
        // preference, which shows that the screen writes the prefs the reader uses.
        SwitchPreferenceCompat ltr = tab(settings, 1).findPreference("ltr_comic");
        assertFalse(ltr.isChecked());
        ltr.performClick();
        assertTrue(KuroReaderApp.getInstance().prefs.isLtrComic());
        // show_archive_files starts on, so one tap must turn the stored preference off.
        SwitchPreferenceCompat archives = tab(settings, 2).findPreference("show_archive_files");
        archives.performClick();
        assertFalse(KuroReaderApp.getInstance().prefs.isShowArchiveFiles());
    }

    @Test
    public void themeIsProLocked() {
        SettingsActivity settings = open();
        Preference theme = tab(settings, 0).findPreference("theme");
        // The theme row stays disabled, and its summary says it is Pro-locked.
        assertFalse(theme.isEnabled());
        assertEquals(settings.getString(R.string.pro_locked), theme.getSummary().toString());
    }

    /** Main screen, side menu, Settings, language Español, back: the main screen speaks Spanish. */
    @Test
    public void languageChosenInSettingsRebuildsTheScreensInIt() {
        MainScreens.finishedTour("lang");
        ActivityController<FlexMainActivity> mainScreen = Robolectric.buildActivity(FlexMainActivity.class,
                MainScreens.launcherIntent()).setup();
        // Waits until the side menu's Settings button has a listener, because the main screen
        // wires it after its start-up work.
        MainScreens.waitFor(() -> mainScreen.get().findViewById(R.id.btn_menu_settings).hasOnClickListeners());
        FlexMainActivity main = mainScreen.get();
        main.findViewById(R.id.menu_button2).performClick();
        main.findViewById(R.id.btn_menu_settings).performClick();
        // Settings is built from the intent the main screen started, as the app would open it.
        screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Flow.idle();

        // The language row opens its list; the person taps "Español".
        tab(screen.get(), 0).findPreference("language").performClick();
        Flow.idle();
        // The list preference shows its choice dialog in the tab's fragment manager, under the
        // preference library's own tag.
        DialogFragment choice = (DialogFragment) tab(screen.get(), 0).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView items = ((AlertDialog) choice.getDialog()).getListView();
        // The row to tap is the index of "es" in the language values array, which has the same
        // order as the rows on screen.
        int es = Arrays.asList(screen.get().getResources().getStringArray(R.array.set_language_values)).indexOf("es");
        // Position and id are passed as a tap on the list would pass them.
        items.performItemClick(null, es, items.getItemIdAtPosition(es));
        Flow.idle();
        // Re-read after the pick, since choosing a language rebuilds the activity.
        SettingsActivity settings = screen.get();
        assertEquals("es", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("De izquierda a derecha", tab(settings, 1).findPreference("ltr_comic").getTitle().toString());

        // Back to the main screen, which Settings' result rebuilds.
        settings.onBackPressed();
        // Settings' result is delivered to the main screen, which recreates itself in the new
        // language.
        Flow.returnResult(settings, main);
        // A new instance shows the main screen was recreated, and a non-null viewPager shows that
        // it finished building.
        MainScreens.waitFor(() -> mainScreen.get() != main && mainScreen.get().viewPager != null);
        TextView title = mainScreen.get().findViewById(R.id.item_name);
        // The title is filled in later, so the test waits for text before comparing it.
        MainScreens.waitFor(() -> title.getText().length() > 0);
        assertEquals("Todos los cómics", title.getText().toString());
    }

    @Test
    public void screenshotsAreBlockedWhileTheAppLockIsOn() {
        // Both preferences are set, because the screenshot lock is tested only while the app lock
        // is on.
        KuroReaderApp.getInstance().prefs.setBooleanPref("app_authentication", true);
        KuroReaderApp.getInstance().prefs.setBooleanPref("screenshot_lock", true);
        SettingsActivity settings = open();
        // FLAG_SECURE set in the window attributes is what blocks screenshots.
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
