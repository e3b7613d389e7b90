/*
 * Checks that picking a page in the details page's cover picker makes that page the comic's cover,
 * both in the stored cover file and in the ImageView on screen. The cover is replaced
 * asynchronously, so the test polls observable conditions with LibraryScreen.await instead of a
 * single idle. Pages are told apart by the red channel of their centre pixel, which centre reads.
 */
package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.PagesPreviewSheet;

import br.com.telbetix.leitor_manga.R;

import libitems.LibraryScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The details page's "change cover" makes one of the comic's pages its cover. */
@RunWith(RobolectricTestRunner.class)
public class LibCoverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aPickedPageBecomesTheCover() throws Exception {
        LibraryScreen screen = LibraryScreen.open(tmp.newFolder("Comics"));
        ComicInfoFragment info = screen.openInfo("Beta.cbz");
        info.rootView.findViewById(R.id.btn_change_cover).performClick();
        // The picker is shown in the info fragment's child FragmentManager, not in the activity's,
        // so both the wait and the lookup use that manager.
        LibraryScreen.await(() -> info.getChildFragmentManager().findFragmentByTag("dialog_cnt") != null);
        PagesPreviewSheet sheet = (PagesPreviewSheet) info.getChildFragmentManager().findFragmentByTag("dialog_cnt");
        View window = sheet.getDialog().getWindow().getDecorView();
        // Without this measure and layout of the sheet's window, the RecyclerView would have no
        // bound rows and findViewHolderForAdapterPosition(2) would return null.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 2000);
        RecyclerView pages = sheet.recycler;
        assertEquals(3, pages.getAdapter().getItemCount());
        pages.findViewHolderForAdapterPosition(2).itemView.performClick(); // the third page

        // coverPage is zero-based: tapping adapter position 2, the third page, must store 2.
        LibraryScreen.await(() -> screen.comic("Beta.cbz").coverPage == 2);
        // Page 3 is drawn in red 120 (page 1, the old cover, in red 40): the cover file and the page show it.
        Bitmap file = BitmapFactory.decodeFile(info.comic.cover);
        // The tolerance of 12 accepts a red value from 108 to 132, well clear of the old cover's
        // 40.
        assertEquals(120, Color.red(centre(file)), 12);
        ImageView shown = info.rootView.findViewById(R.id.comic_cover);
        // The ImageView can update after the file is written, so the test waits until it holds a
        // BitmapDrawable whose centre red is within 12 of 120.
        LibraryScreen.await(() -> shown.getDrawable() instanceof BitmapDrawable
                && Math.abs(Color.red(centre(((BitmapDrawable) shown.getDrawable()).getBitmap())) - 120) < 12);
        // Picking a page must also close the picker sheet.
        assertTrue(info.getChildFragmentManager().findFragmentByTag("dialog_cnt") == null);
    }

    private static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel; for a 5×5 bitmap that is (2, 2).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
