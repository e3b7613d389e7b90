package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;

import app.reader.ReaderMode;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerSetupActivity;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Apps;
import testutil.ComicFiles;

/** Job 29: a button dragged from the top bar to the middle bar in ViewerSetupActivity, saved, shows there in the reader. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarLayoutTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The system's drop event (DragEvent has no public factory): the widest hidden obtain(...). */
    static DragEvent drop(Object localState) throws Exception {
        Method widest = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (widest == null || m.getParameterCount() > widest.getParameterCount())) {
                widest = m;
            }
        }
        widest.setAccessible(true);
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean actionSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = actionSet ? 0 : DragEvent.ACTION_DROP;
                actionSet = true;
            } else if (types[i] == float.class) {
                args[i] = 0f;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == Object.class) {
                args[i] = localState;
            }
        }
        return (DragEvent) widest.invoke(null, args);
    }

    @Test
    public void buttonMovedToTheMiddleBarIsSavedAndShownThereInTheReader() throws Exception {
        Apps.start();
        // Settings "extra_buttons" (SwitchCallback case 3) starts the setup screen
        ViewerSetupActivity setup = Robolectric.buildActivity(ViewerSetupActivity.class,
                new Intent(KuroReaderApp.getInstance(), ViewerSetupActivity.class)).setup().get();
        View fit = setup.topBarLayout.findViewWithTag(303);
        assertNotNull(fit);
        fit.performLongClick();
        setup.middleBarLayout.dispatchDragEvent(drop(fit));
        assertTrue(fit.getParent() == setup.middleBarLayout);
        setup.findViewById(R.id.button_pos_save).performClick();
        assertTrue(KuroReaderApp.getInstance().prefs.getStringPref("reader_buttons_position", "").contains("303:2;"));

        File comic = ComicFiles.zip(tmp.newFile("Bars v01.cbz"), ComicFiles.pages(2));
        ReaderFragment reader = ReadingModesTest.open(new Intent().putExtra("mode", ReaderMode.MODE_FILE)
                .putExtra("file_header", FileItem.fromPath(comic.getAbsolutePath())));
        assertNotNull(reader.activity.findViewById(R.id.middle_bar).findViewWithTag(303));
        assertEquals(null, reader.activity.findViewById(R.id.top_bar_buttons).findViewWithTag(303));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
