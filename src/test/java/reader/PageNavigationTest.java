package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.PagesPreviewSheet;


import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import libitems.LibraryScreen;
import readertest.Screens;
import testutil.Apps;
import testutil.ComicFiles;

/**
 * Arrow and volume keys turn pages; undo and redo walk the page history; tap zones, the
 * seek bar, the pages grid and the thumbnail strip move the page; next/previous comic follow the library's order.
 */
@RunWith(RobolectricTestRunner.class)
public class PageNavigationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderFragment reader;

    private void openFile() throws Exception {
        Apps.start();
        File comic = ComicFiles.zip(tmp.newFile("Nav v01.cbz"), ComicFiles.pages(4));
        reader = ReadingModesTest.openFile(comic);
    }

    private boolean key(int code) {
        boolean used = reader.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
        return used;
    }

    @Test
    public void keysTurnPagesAndUndoRedoWalkTheHistory() throws Exception {
        openFile();
        // manga order (right to left) by default: left turns forward
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(3, reader.getCurrentPage());
        // volume keys turn pages only with "use_volume_keys"
        assertFalse(key(KeyEvent.KEYCODE_VOLUME_DOWN));
        reader.settings.setBooleanPref("use_volume_keys", true);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(4, reader.getCurrentPage());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, reader.getCurrentPage());

        reader.activity.findViewById(R.id.btn_undo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, reader.getCurrentPage());
        reader.activity.findViewById(R.id.btn_redo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, reader.getCurrentPage());
        assertEquals(3, reader.database.getRecents().get(0).savedPage);
    }

    /** Two fingers down on the view, spread apart, then lifted. */
    private static void pinch(View view) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long time = SystemClock.uptimeMillis();
        at[0].x = 400;
        at[1].x = 500;
        at[0].y = at[1].y = 800;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP}) {
            if (action == MotionEvent.ACTION_MOVE) at[1].x += 200;
            int down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, action, down, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A single tap at that fraction of the shown page's width, half way down (PinchImageView's zones). */

    @Test
    public void tapZonesSeekBarPagesGridAndNextComicFromTheLibrary() throws Exception {
        LibraryScreen library = LibraryScreen.open(tmp.newFolder("Comics"));
        library.row(library.library().comicList, "Beta.cbz").performClick();
        reader = ReadingModesTest.open(shadowOf(library.activity).getNextStartedActivity());
        assertEquals("Beta.cbz", reader.currentComic.filename);

        // right-to-left order: the left edge (zone 5) turns forward, the right edge (zone 1) back
        Screens.tapPage(reader, 0.1f);
        assertEquals(2, reader.getCurrentPage());
        Screens.tapPage(reader, 0.9f);
        assertEquals(1, reader.getCurrentPage());

        // seek bar: a drag to its last position (0-based progress) shows the last page
        SeekBar seek = reader.progressSeekBar;
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(2);
        drag.onProgressChanged(seek, 2, true);
        drag.onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, reader.getCurrentPage());

        // pages grid (content_btn): a tap on the second thumbnail shows page 2
        reader.activity.findViewById(R.id.content_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PagesPreviewSheet grid = (PagesPreviewSheet) reader.getParentFragmentManager().findFragmentByTag("dialog_cnt");
        grid.recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.recycler.layout(0, 0, 1000, 2000);
        // a page changed between pinches holds its row only until the next pinch starts
        grid.recycler.getAdapter().notifyItemChanged(0);
        grid.recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.recycler.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder changed = grid.recycler.findViewHolderForAdapterPosition(0);
        assertFalse(changed.isRecyclable());
        pinch(grid.recycler);
        assertTrue(changed.isRecyclable());
        grid.recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reader.getCurrentPage());

        // thumbnail strip above the seek bar: one item per page; a tap on the first shows page 1,
        // and a page turned by a tap zone marks its thumbnail selected
        RecyclerView strip = reader.activity.findViewById(R.id.thumbnail_list);
        assertEquals(3, strip.getAdapter().getItemCount());
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 300);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reader.getCurrentPage());
        assertTrue(strip.findViewHolderForAdapterPosition(0).itemView.isSelected());
        Screens.tapPage(reader, 0.1f);
        assertEquals(2, reader.getCurrentPage());
        assertTrue(strip.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(strip.findViewHolderForAdapterPosition(0).itemView.isSelected());

        // next and previous comic: the library's neighbours, each in a new reader
        ViewerActivity viewer = reader.activity;
        ReaderFragment beta = reader;
        reader.activity.findViewById(R.id.btn_next_comic).performClick();
        Screens.waitFor("the next comic", () -> viewer.readerFragment != beta && viewer.readerFragment.ready);
        assertEquals("Gamma.cbz", viewer.readerFragment.currentComic.filename);
        ReaderFragment gamma = viewer.readerFragment;
        viewer.findViewById(R.id.btn_prev_comic).performClick();
        Screens.waitFor("the previous comic", () -> viewer.readerFragment != gamma && viewer.readerFragment.ready);
        assertEquals("Beta.cbz", viewer.readerFragment.currentComic.filename);
        assertEquals(2, library.comic("Beta.cbz").savedPage);
    }
}
