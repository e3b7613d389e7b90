/*
 * Opens Beta's details page from the long-press popup on its library row, then checks the shown
 * texts and what each button does. Buttons that start activities are checked through Robolectric's
 * shadow of the activity, which records started intents instead of launching them. Each
 * getNextStartedActivity call takes the oldest recorded intent, so the clicks and the reads must
 * stay in the same order. The edit button here only shows BeAProDialog.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialogs.BeAProDialog;
import app.reader.ReaderMode;
import app.status.ReadStatus;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;

import libitems.LibraryScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comic details page, opened from a cover's long-press popup, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class LibItemsInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void detailsPageShowsTheComicAndItsButtonsAct() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        // longPress returns the popup's view, or null if no popup showed; the assertion's message
        // names what was missing.
        View popup = screen.longPress(screen.row(screen.library().comicList, "Beta.cbz"));
        assertNotNull("long-press popup", popup);
        // an unread comic's status, as the spinner shows it closed
        assertEquals(ReadStatus.NEW, ((Spinner) popup.findViewById(R.id.set_status_spinner)).getSelectedItem());
        popup.findViewById(R.id.book_info_button).performClick();
        LibraryScreen.idle();
        ComicInfoFragment info = screen.fragment(ComicInfoFragment.class);
        assertNotNull(info);
        View page = info.rootView;
        // trim drops any whitespace around the shown name before the exact comparison.
        assertEquals("Beta", ((TextView) page.findViewById(R.id.item_name)).getText().toString().trim());
        assertTrue(LibItemsText.of(page.findViewById(R.id.comic_info)).contains("Beta Saga"));
        assertTrue(LibItemsText.of(page.findViewById(R.id.comic_author_info)).contains("Ann Writer"));

        page.findViewById(R.id.btn_favorite).performClick();
        // The favourite flag is read back with no idle in between, so the click must write it at
        // once.
        assertTrue(screen.comic("Beta.cbz").favorite);

        page.findViewById(R.id.btn_edit).performClick();
        LibraryScreen.idle();
        assertTrue(screen.activity.getSupportFragmentManager().findFragmentByTag("dialog_pro") instanceof BeAProDialog);

        page.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a content-scheme Uri, not a file path.
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // find returns the TextView whose whole text equals the link, so the click lands on that
        // exact view; the resulting VIEW intent must carry the same string as its data.
        LibItemsText.find(page.findViewById(R.id.comic_info), "https://example.org/beta").performClick();
        Intent web = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/beta", web.getDataString());

        page.findViewById(R.id.read_button).performClick();
        Intent read = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), read.getComponent().getClassName());
        // The mode extra travels as a Serializable and is compared by equals with
        // ReaderMode.MODE_LIBRARY.
        assertEquals(ReaderMode.MODE_LIBRARY, read.getSerializableExtra("mode"));
    }
}
