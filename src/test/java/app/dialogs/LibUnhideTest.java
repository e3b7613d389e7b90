/*
 * Crosses two activities. It hides Beta through the details page's remove dialog, then builds
 * SettingsActivity from the Intent the side menu started. There it un-hides Beta in the
 * BlacklistFragment dialog, and finally rescans from the Library page's update button. The
 * database's exclusion list is checked at each step. The end checks require the scan to bring the
 * adapter back to three comics and show a Beta row.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.library.ui.ComicInfoFragment;
import app.folders.SyncSetupDialog;
import app.ui.list.LibraryAdapter3;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;

import libitems.LibraryScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings, Library tab, "Hidden comics": a comic un-hidden there comes back with the next scan. */
@RunWith(RobolectricTestRunner.class)
public class LibUnhideTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unhiddenComicReturnsWithTheNextScan() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        // Details page, remove from the library only: Beta is hidden.
        screen.openInfo("Beta.cbz").rootView.findViewById(R.id.btn_remove).performClick();
        LibraryScreen.idle();
        // The box for deleting the file is not touched here. The assertion below expects exactly
        // one exclusion entry afterwards.
        DeleteComicsDialog remove = (DeleteComicsDialog) screen.activity.getSupportFragmentManager().findFragmentByTag("batch_delete");
        remove.rootView.findViewById(R.id.btn_accept).performClick();
        LibraryScreen.await(() -> screen.comic("Beta.cbz") == null && screen.fragment(ComicInfoFragment.class) == null);
        assertEquals(1, screen.app.database.getExcludedComics().size());

        // Side menu, Settings, the Library tab, "Hidden comics".
        screen.activity.findViewById(R.id.menu_button2).performClick();
        screen.activity.findViewById(R.id.btn_menu_settings).performClick();
        // Under Robolectric the menu click only records the started Intent, so the settings
        // activity is built from it by hand.
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        LibraryScreen.idle();
        // Index 2 is the Library tab. Passing false skips the page animation, so the tab's
        // fragment is attached right away.
        settings.viewPager.setCurrentItem(2, false);
        LibraryScreen.idle();
        SettingsActivity.LibrarySettingsFragment tab = (SettingsActivity.LibrarySettingsFragment) settings
                .getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        tab.findPreference("comic_blacklist").performClick();
        LibraryScreen.idle();
        BlacklistFragment hidden = null;
        // The dialog is found by type. If several were attached, the last one in the list would be
        // kept.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof BlacklistFragment) {
                hidden = (BlacklistFragment) f;
            }
        }
        assertNotNull(hidden);
        View window = hidden.getDialog().getWindow().getDecorView();
        // The dialog window is not laid out on its own in tests, and ListView makes no child rows
        // before layout. Without the explicit measure and layout, getChildAt(0) would be null.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        ListView list = hidden.rootView.findViewById(R.id.blacklist);
        View row = list.getChildAt(0);
        assertEquals("Beta.cbz", ((TextView) row.findViewById(R.id.comic_name)).getText().toString());
        row.findViewById(R.id.btn_remove).performClick();
        assertTrue(screen.app.database.getExcludedComics().isEmpty());
        // With its only entry un-hidden, the list shows its empty-state view.
        assertEquals(View.VISIBLE, hidden.rootView.findViewById(R.id.no_comics).getVisibility());
        // Finishing settings hands the flow back to the main activity for the rescan.
        settings.finish();

        // Back on the Library page, its update button scans the folder again.
        screen.library().getView().findViewById(R.id.update_button).performClick();
        LibraryScreen.idle();
        SyncSetupDialog scan = (SyncSetupDialog) screen.activity.getSupportFragmentManager().findFragmentByTag("lib_update_dialog");
        scan.getView().findViewById(R.id.execute_sync).performClick();
        // The scan dialog goes away when the scan ends, so its absence marks completion.
        LibraryScreen.await(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("lib_update_dialog") == null);
        assertNotNull(screen.comic("Beta.cbz"));
        screen.layout();
        assertEquals(3, ((LibraryAdapter3) screen.library().adapter).comics.size());
        screen.row(screen.library().comicList, "Beta.cbz");
    }
}
