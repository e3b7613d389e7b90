/*
 * Checks the two ways the main screen hands a comic to the reader: the open button, which goes
 * through a chooser-wrapped document picker, and a drag and drop onto the root view. Both routes
 * answer with a content URI from pickedDocument, whose bytes exist only in the shadow content
 * resolver. Both then expect the main screen to start a VIEW intent. That intent is followed into
 * ViewerActivity and checked with OpenExternalTest's shared helpers.
 */
package br.com.telbetix.leitor_manga;

import static br.com.telbetix.leitor_manga.OpenExternalTest.firstPage;
import static br.com.telbetix.leitor_manga.OpenExternalTest.waitForFirstPage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

import readertest.Screens;
import testutil.Apps;
import testutil.ComicFiles;

/** A comic opened from the main screen: the open button (document picker) and drag and drop. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromMainScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Map<String, byte[]> pages;

    @Before
    public void setUp() throws Exception {
        Apps.start();
        pages = ComicFiles.pages(3);
    }

    /** A document picker's answer: a content URI that no file path stands behind. */
    private Uri pickedDocument(String name) throws Exception {
        // The main screen must pass this URI on as it is, because no path can be derived from it.
        Uri uri = Uri.parse("content://com.example.documents/document/" + name);
        byte[] cbz = Files.readAllBytes(ComicFiles.zip(tmp.newFile(name), pages).toPath());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(cbz));
        return uri;
    }

    @Test
    public void openButtonHandsThePickedFileToTheReader() throws Exception {
        FlexMainActivity main = Screens.launchMain();
        main.findViewById(R.id.btn_open_external).performClick();
        // The open button starts a chooser for a result, and the real picker intent travels inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The result is answered against the chooser intent itself, with RESULT_OK and the picked
        // URI as data. This is what makes the main screen start the viewer.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pickedDocument("Picked v05.cbz")));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        ViewerActivity viewer = waitForFirstPage(Screens.follow(view));
        assertEquals(21, firstPage(viewer).getIntrinsicWidth());
        // For the file "Picked v05.cbz" the splash title must read "Picked Vol. 05". So the name
        // reaches the viewer through the content URI, and its "v05" tag is shown as a volume.
        assertEquals("Picked Vol. 05", ((TextView) viewer.findViewById(R.id.splash_title)).getText().toString());
    }

    @Test
    public void droppingAFileOnTheMainScreenOpensIt() throws Exception {
        FlexMainActivity main = Screens.launchMain();
        View root = main.findViewById(R.id.root_view);
        // A drag start with no clip data must already show the drop overlay. The drop then carries
        // the comic as a raw URI clip.
        root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.drop_view).getVisibility());
        root.dispatchDragEvent(drag(DragEvent.ACTION_DROP, ClipData.newRawUri("comic", pickedDocument("Dropped v06.cbz"))));
        Intent view = shadowOf(main).getNextStartedActivity();
        ViewerActivity viewer = waitForFirstPage(Screens.follow(view));
        assertEquals(21, firstPage(viewer).getIntrinsicWidth());
    }

    private static DragEvent drag(int action, ClipData data) {
        // The point 10,10 lies inside the root view. The event carries only an action, a position
        // and the clip.
        return DragEventBuilder.newBuilder().setAction(action).setX(10).setY(10).setClipData(data).build();
    }
}
