/*
 * The viewer is started with ACTION_VIEW intents, as another app would send them, for file URIs
 * and content URIs. firstPage takes the drawable from the holder at adapter position 0 of the
 * pager's inner RecyclerView. waitForFirstPage polls until the fragment is ready and that drawable
 * has a width, then ends the splash reveal. The sizes are checked against page1.png at 21x30.
 * PipeProvider answers name and size queries for a content URI whose bytes come through a channel.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReaderPageViewHolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import readertest.Screens;
import testutil.Apps;
import testutil.ComicFiles;

/** A comic opened from outside the library. */
@RunWith(RobolectricTestRunner.class)
public class OpenExternalTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Map<String, byte[]> pages;

    @Before
    public void setUp() throws Exception {
        // The app is started before each test, and each test opens its own viewer.
        Apps.start();
        pages = ComicFiles.pages(3);
    }

    /** Shown first page of the reader: its drawable, once loaded. */
    static Drawable firstPage(ViewerActivity viewer) {
        // The pager's first child is cast to RecyclerView; the cast fails if the pager holds
        // anything else there.
        RecyclerView list = (RecyclerView) viewer.readerFragment.pager.getChildAt(0);
        ReaderPageViewHolder holder = (ReaderPageViewHolder) list.findViewHolderForAdapterPosition(0);
        // This is null until position 0 has been bound, so callers have to poll.
        return holder == null ? null : holder.pageImage.getDrawable();
    }

    static ViewerActivity waitForFirstPage(ActivityController<ViewerActivity> controller) {
        ViewerActivity viewer = controller.get();
        // Until a decoded image is set, the drawable is null or has no positive intrinsic width,
        // and the wait goes on.
        Screens.waitFor("the first page", () -> viewer.readerFragment != null && viewer.readerFragment.ready
                && firstPage(viewer) != null && firstPage(viewer).getIntrinsicWidth() > 0);
        Screens.endSplashReveal(viewer.readerFragment);
        return viewer;
    }

    @Test
    public void anotherAppsViewIntentShowsTheFirstPageOfEachFormat() throws Exception {
        File[] comics = {
            ComicFiles.zip(tmp.newFile("Alpha v01.cbz"), pages),
            ComicFiles.rar(tmp.newFile("Beta v02.cbr"), pages),
            ComicFiles.sevenZip(tmp.newFile("Gamma v03.cb7"), pages),
            ComicFiles.tar(tmp.newFile("Delta v04.cbt"), pages),
        };
        for (File comic : comics) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(comic));
            // The component comes from resolving the intent against the manifest, so the test
            // fails with an exception if no activity accepts ACTION_VIEW for this file.
            intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).getComponentInfo().getComponentName());
            ActivityController<ViewerActivity> controller = Screens.follow(intent);
            ViewerActivity viewer = waitForFirstPage(controller);
            Drawable page = firstPage(viewer);
            assertNotNull(comic.getName(), page);
            // page1.png is 21x30 (the pages differ in width)
            assertEquals(comic.getName(), 21, page.getIntrinsicWidth());
            assertEquals(comic.getName(), 30, page.getIntrinsicHeight());
            // The viewer is taken down before the next format is opened.
            controller.pause().stop().destroy();
        }
    }

    /** Another app hands over two files in turn (content URIs), the reader closed in between. */
    @Test
    public void eachContentUriFileOpensInTurn() throws Exception {
        for (String name : new String[] {"First v01.cbz", "Second v02.cbz"}) {
            // No provider is registered for this authority; the content resolver shadow serves the
            // stream.
            Uri uri = Uri.parse("content://com.example.files/document/" + name);
            // The bytes are read once, and the supplier wraps them in a new stream on each call.
            byte[] cbz = Files.readAllBytes(ComicFiles.zip(tmp.newFile(name), pages).toPath());
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(cbz));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                    .setClassName(RuntimeEnvironment.getApplication(), ViewerActivity.class.getName());
            ActivityController<ViewerActivity> controller = Screens.follow(intent);
            // the splash (its cover included) is drawn while the file is copied and read
            controller.get().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
            ViewerActivity viewer = waitForFirstPage(controller);
            assertEquals(name, 21, firstPage(viewer).getIntrinsicWidth());
            // Destroying the viewer here makes the second URI open in a new viewer.
            controller.pause().stop().destroy();
        }
    }

    /** A provider that gives the file's size, and hands the file over a pipe that holds nothing yet. */
    public static class PipeProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance. The test sets it before the
         * intent is sent.
         */
        static long size;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // One row: the display name is the URI's last segment (Piped v01.cbz), and the size is
            // the archive's byte count.
            cursor.addRow(new Object[] {uri.getLastPathSegment(), size});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aContentUriFileHandedOverAPipeOpens() throws Exception {
        Uri uri = Uri.parse("content://com.example.pipe/document/Piped v01.cbz");
        byte[] cbz = Files.readAllBytes(ComicFiles.zip(tmp.newFile("Piped v01.cbz"), pages).toPath());
        // Registering under com.example.pipe routes this URI's queries to PipeProvider, while the
        // stream still comes from the shadow supplier.
        Robolectric.setupContentProvider(PipeProvider.class, "com.example.pipe");
        PipeProvider.size = cbz.length;
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(cbz))));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .setClassName(RuntimeEnvironment.getApplication(), ViewerActivity.class.getName());
        assertEquals(21, firstPage(waitForFirstPage(Screens.follow(intent))).getIntrinsicWidth());
    }
}
