package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.reader.ReaderMode;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Apps;
import testutil.ComicFiles;

/** Job 24: arrow and volume keys turn pages; undo and redo walk the page history. */
@RunWith(RobolectricTestRunner.class)
public class PageNavigationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReaderFragment reader;

    @Before
    public void setUp() throws Exception {
        Apps.start();
        File comic = ComicFiles.zip(tmp.newFile("Nav v01.cbz"), ComicFiles.pages(4));
        reader = ReadingModesTest.open(new Intent().putExtra("mode", ReaderMode.MODE_FILE)
                .putExtra("file_header", FileItem.fromPath(comic.getAbsolutePath())));
    }

    private boolean key(int code) {
        boolean used = reader.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
        return used;
    }

    @Test
    public void keysTurnPagesAndUndoRedoWalkTheHistory() {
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
}
