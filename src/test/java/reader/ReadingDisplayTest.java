/*
 * Robolectric tests for the reader's display controls, on a four-page comic opened in file mode
 * before each test. One test cycles the top bar's reading, page and fit mode buttons and opens the
 * quick settings sheet. The others follow the double page notice through confirming with and
 * without "don't show again", cancelling, and a bookmark on a spread. openDoublePageNotice is
 * their shared entry: it switches to double page, takes the notice's view and waits for the
 * background page map, so later checks see finished spreads.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;


import androidx.viewpager2.widget.ViewPager2;

import app.reader.actions.SettingsButton;
import app.ui.AlertDialogFragment;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import readertest.Screens;
import testutil.Apps;
import testutil.ComicFiles;

/** The top bar's reading mode, page mode, fit mode and quick settings buttons; full screen. */
@RunWith(RobolectricTestRunner.class)
public class ReadingDisplayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderFragment reader;

    @Before
    public void setUp() throws Exception {
        Apps.start();
        File comic = ComicFiles.zip(tmp.newFile("Modes v01.cbz"), ComicFiles.pages(4));
        reader = ReadingModesTest.openFile(comic);
    }


    @Test
    public void topBarButtonsSwitchModesAndTheQuickSettingsSheetOpens() {
        // full screen: a tap in the middle of the page (zone 9) toggles the bars
        boolean full = reader.fullscreen;
        Screens.tapPage(reader, 0.5f);
        assertEquals(!full, reader.fullscreen);
        Screens.tapPage(reader, 0.5f);
        assertEquals(full, reader.fullscreen);

        // reading mode (305): right to left -> left to right -> vertical -> webtoon -> right to left
        assertEquals(View.LAYOUT_DIRECTION_RTL, reader.pager.getLayoutDirection());
        Screens.tapAction(reader, 305);
        assertTrue(reader.settings.isLtrComic());
        assertEquals(View.LAYOUT_DIRECTION_LTR, reader.pager.getLayoutDirection());
        Screens.tapAction(reader, 305);
        // Vertical keeps the same pager and changes only its orientation.
        assertEquals(ViewPager2.ORIENTATION_VERTICAL, reader.pager.getOrientation());
        Screens.tapAction(reader, 305);
        // Webtoon hides the pager and shows the separate webtoonView in its place.
        assertEquals(View.VISIBLE, reader.webtoonView.getVisibility());
        assertEquals(View.GONE, reader.pager.getVisibility());
        Screens.tapAction(reader, 305);
        assertEquals(View.VISIBLE, reader.pager.getVisibility());
        assertEquals(ViewPager2.ORIENTATION_HORIZONTAL, reader.pager.getOrientation());
        assertFalse(reader.settings.isLtrComic());

        // page mode (304): single -> double page, which first shows its one-time notice
        Screens.tapAction(reader, 304);
        // One tap from single page stores page display mode 3, the double page setting; the notice
        // is found by its dialog_licence tag.
        assertEquals(3, reader.settings.getPageDisplayMode());
        assertNotNull(reader.activity.getSupportFragmentManager().findFragmentByTag("dialog_licence"));

        // fit mode (303): fit to screen -> auto
        Screens.tapAction(reader, 303);
        assertEquals(PinchImageView.ImageFitMode.FIT_AUTO, reader.settings.getImageFitMode());

        // quick settings (307): the bottom sheet with the reader's settings
        Screens.tapAction(reader, 307);
        SettingsButton.SettingsSheet sheet = (SettingsButton.SettingsSheet)
                reader.getParentFragmentManager().findFragmentByTag("dialog");
        assertNotNull(sheet);
        assertTrue(sheet.getDialog().isShowing());
        // The sheet holds the settings as a child fragment in setup_fragment, so the sheet's child
        // manager is checked, not the activity's.
        assertNotNull(sheet.getChildFragmentManager().findFragmentById(R.id.setup_fragment));
        sheet.dismiss();
        // Idled after dismissing, so the sheet's removal is finished before the test ends.
        shadowOf(Looper.getMainLooper()).idle();

    }

    /** Page mode (304) to double page: its notice, once the page map built behind it is done. */
    private View openDoublePageNotice() {
        Screens.tapAction(reader, 304);
        // requireView throws if the notice has no view yet, so the notice must already be shown
        // right after the tap.
        View notice = reader.activity.getSupportFragmentManager().findFragmentByTag("dialog_licence").requireView();
        // pageMapStarted stays true while the page map is built behind the notice; waiting for
        // false keeps later checks off a half-built map.
        Screens.waitFor("the page map", () -> !reader.pageMapStarted);
        return notice;
    }

    /** Page mode (304) to double page: its notice is confirmed with "don't show again", then the spreads show. */
    @Test
    public void doublePageNoticeIsConfirmedAndThePagesShowAsSpreads() {
        View notice = openDoublePageNotice();
        View again = notice.findViewById(R.id.show_again);
        assertEquals(View.VISIBLE, again.getVisibility());
        // Clicking show_again is what makes isShowAgain return false for double_page afterwards.
        again.performClick();
        notice.findViewById(R.id.ok_button).performClick();
        // Four pages in spreads make two adapter items. The width check makes the wait cover
        // drawing as well as the adapter switch.
        Screens.waitFor("the spreads", () -> reader.doublePage && reader.pageAdapter.getItemCount() == 2
                && ReadingModesTest.shownPageWidth(reader) > 30);
        assertNull(reader.activity.getSupportFragmentManager().findFragmentByTag("dialog_licence"));
        assertFalse(AlertDialogFragment.isShowAgain(reader.activity, "double_page"));

        // round the modes (double with single cover, single, double): no notice again
        Screens.tapAction(reader, 304);
        Screens.tapAction(reader, 304);
        Screens.tapAction(reader, 304);
        assertEquals(3, reader.settings.getPageDisplayMode());
        assertNull(reader.activity.getSupportFragmentManager().findFragmentByTag("dialog_licence"));
        assertEquals(2, reader.pageAdapter.getItemCount());
    }

    /** Page mode (304) to double page, its notice confirmed without "don't show again": the spreads show. */
    @Test
    public void doublePageNoticeConfirmedWithoutTickShowsSpreads() {
        View notice = openDoublePageNotice();
        notice.findViewById(R.id.ok_button).performClick();
        // Without the tick, OK still closes the notice and the spreads appear.
        Screens.waitFor("the spreads", () -> reader.doublePage && reader.pageAdapter.getItemCount() == 2);
    }

    /** On the spreads, the bookmark button of a spread whose second page is bookmarked opens that bookmark. */
    @Test
    public void bookmarkOnASpreadsSecondPageOpensItsPopup() {
        // Index 1 (page 2) is bookmarked in single page mode, before the switch, so it becomes the
        // second page of the first spread.
        reader.pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.actionButton(reader, 302).performClick();
        // Back to index 0, so that after the switch the pager is on the spread holding pages 1 and
        // 2.
        reader.pager.setCurrentItem(0, false);
        openDoublePageNotice().findViewById(R.id.ok_button).performClick();
        Screens.waitFor("the spreads", () -> reader.doublePage && reader.pageAdapter.getItemCount() == 2);
        Screens.actionButton(reader, 302).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The remove control shows that the popup is the one for an existing bookmark, found
        // through the spread's second page.
        assertNotNull(popup.findViewById(R.id.bookmark_remove));
    }

    /** Page mode (304) to double page, its notice cancelled: it closes, the pages stay single, no new notice. */
    @Test
    public void cancelledDoublePageNoticeStaysClosed() {
        View notice = openDoublePageNotice();
        notice.findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reader.activity.getSupportFragmentManager().findFragmentByTag("dialog_licence"));
        // Cancel keeps single page mode, so the four pages stay four separate adapter items.
        assertFalse(reader.doublePage);
        assertEquals(4, reader.pageAdapter.getItemCount());
    }
}
