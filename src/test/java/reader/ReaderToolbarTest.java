/*
 * Robolectric tests for the reader's toolbar and its sheets, on a four-page comic whose
 * ComicInfo.xml bookmarks images 0 and 2; the comic is opened in file mode before each test. Tests
 * press action buttons that Screens finds by number. They find the resulting sheet by fragment
 * tag, or the popup as the latest popup window, and drain the main looper with idle before
 * checking the page, the database or the started intents.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.BookmarksFragment;
import app.dialogs.TableOfContentsSheet;

import app.ui.listeners.MetadataEditActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.SettingsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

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

/** Table of contents, bookmarks and the other reader toolbar actions. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolbarTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderFragment reader;

    @Before
    public void setUp() throws Exception {
        Apps.start();
        Map<String, byte[]> entries = ComicFiles.pages(4);
        // The two Bookmark attributes, on images 0 and 2, are the two chapters the table of
        // contents lists; image 2 is the third page.
        entries.put("ComicInfo.xml", ("<ComicInfo><Pages><Page Image=\"0\" Bookmark=\"Start\"/><Page Image=\"1\"/>"
                + "<Page Image=\"2\" Bookmark=\"Second part\"/><Page Image=\"3\"/></Pages></ComicInfo>")
                .getBytes(StandardCharsets.UTF_8));
        File comic = ComicFiles.zip(tmp.newFile("Tools v01.cbz"), entries);
        reader = ReadingModesTest.openFile(comic);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the page's centre shows the bars with the middle bar's actions; the next one hides them. */
    @Test
    public void middleBarShowsAndHidesWithTheBars() {
        // Fetched before the taps, so the same view is checked for visibility both times.
        View bookmarks = Screens.actionButton(reader, 302);
        Screens.tapPage(reader, 0.5f);
        // The bars may start hidden; a second tap then brings them up, so the test works from
        // either starting state.
        if (reader.fullscreen) {
            Screens.tapPage(reader, 0.5f);
        }
        assertTrue(bookmarks.isShown());
        Screens.tapPage(reader, 0.5f);
        assertFalse(bookmarks.isShown());
    }

    @Test
    public void tableOfContentsListsTheChaptersAndJumps() {
        Screens.actionButton(reader, 306).performClick();
        idle();
        TableOfContentsSheet toc = (TableOfContentsSheet) reader.getParentFragmentManager().findFragmentByTag("toc_dialog");
        RecyclerView list = toc.getView().findViewById(R.id.lista);
        // One entry per Bookmark in ComicInfo.xml. Row 1 is "Second part" on image 2, shown as
        // page 3.
        assertEquals(2, list.getAdapter().getItemCount());
        Screens.clickRow(list, 1);
        idle();
        assertEquals(3, reader.getCurrentPage());
    }

    @Test
    public void bookmarkIsAddedListedJumpedToAndDeleted() {
        // Index 1 is page 2; the bookmark saved here records pageCount 2, so that field holds the
        // 1-based page.
        reader.pager.setCurrentItem(1, false);
        idle();
        Screens.actionButton(reader, 302).performClick();
        idle();
        assertEquals(1, reader.database.getBookmarks(reader.currentComic.id).size());
        assertEquals(2, reader.database.getBookmarks(reader.currentComic.id).get(0).pageCount);

        reader.pager.setCurrentItem(3, false);
        idle();
        // A long click opens the bookmark list instead of adding a bookmark. The pager was first
        // moved to page 4, so the jump back to page 2 is visible.
        Screens.actionButton(reader, 302).performLongClick();
        idle();
        BookmarksFragment list = (BookmarksFragment) reader.getParentFragmentManager().findFragmentByTag("dialog_bookmark");
        Screens.clickRow(list.bookmarkList, 0);
        idle();
        assertEquals(2, reader.getCurrentPage());

        // on a bookmarked page the button opens the bookmark's popup; remove asks once, then deletes
        Screens.actionButton(reader, 302).performClick();
        idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.bookmark_remove).performClick();
        popup.findViewById(R.id.bookmark_remove).performClick();
        idle();
        // The ComicInfo.xml bookmarks are not in this table (the count was 1 after one add), so
        // deleting the one added bookmark leaves it empty.
        assertTrue(reader.database.getBookmarks(reader.currentComic.id).isEmpty());
    }

    @Test
    public void favouriteShareEditAndSettingsActions() {
        // Compared against the starting value, so the test holds whether or not the comic begins
        // as a favourite.
        boolean favourite = reader.currentComic.favorite;
        Screens.actionButton(reader, 308).performClick();
        idle();
        assertEquals(!favourite, reader.currentComic.favorite);

        Screens.actionButton(reader, 311).performClick();
        Intent shared = shadowOf(reader.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());

        Screens.actionButton(reader, 310).performClick();
        assertEquals(MetadataEditActivity.class.getName(),
                shadowOf(reader.activity).getNextStartedActivity().getComponent().getClassName());

        // The long click opens the full SettingsActivity, started through the application, so the
        // application's shadow queue is read; the reader stays open.
        Screens.actionButton(reader, 307).performLongClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(reader.activity.isFinishing());
    }
}
