/*
 * Opens EPUB files from the Files page and checks what EpubReaderActivity's WebView is given.
 * open() taps the file, checks that the queued intent targets the reader and builds the reader
 * from it, since Robolectric does not start it. fetch() calls the WebView client's request hook
 * directly with a hand-made request, which is how the tests read chapter text and the cover. The
 * first test steps through the chapters with the JavaScript bridge; the second checks that a
 * non-archive file leaves the reader open and empty.
 */
package br.com.telbetix.leitor_manga.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.library.ui.FilesPage;

import br.com.telbetix.leitor_manga.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * An EPUB tapped on the Files page opens in EpubReaderActivity, whose WebView loads the
 * chapters through the epub:// scheme; the page's "EpubReader" bridge moves between chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {
    private File comics;

    @Before
    public void setUp() throws IOException {
        // Prepares the emulated device for the Files page before the comics folder is made.
        FilesPage.setUpDevice(false);
        // Books are written here, where the Files page's comics entry lists them.
        comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        comics.mkdirs();
    }

    /** Taps the file on the Files page and starts the activity it sends the tap to. */
    private EpubReaderActivity open(String name) {
        FilesPage page = FilesPage.open();
        page.tapDrawer(R.id.library_comics);
        page.tap(name);
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        // Checks by class name that the tap was routed to the EPUB reader and not to another
        // viewer.
        assertEquals(EpubReaderActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the reader is built and set up from that
        // intent here.
        EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().get();
        FilesPage.idle();
        return reader;
    }

    /** What the WebView gets for an epub:// address, as it asks the page's client. */
    private static String fetch(EpubReaderActivity reader, String url) throws IOException {
        // Asks the client as the WebView would; if it returns no response for the address, the
        // dereference throws and the test fails.
        WebResourceResponse response = shadowOf(reader.webView).getWebViewClient()
                .shouldInterceptRequest(reader.webView, request(url));
        // Decoded as UTF-8, the encoding the test chapters are written in.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void readsChaptersFromFilesPage() throws IOException {
        EpubFiles.book(new File(comics, "book.epub"));
        EpubReaderActivity reader = open("book.epub");
        ShadowWebView web = shadowOf(reader.webView);
        // On open the reader loads the first spine chapter under the epub scheme.
        assertEquals("epub://book/ch1.xhtml", web.getLastLoadedUrl());
        assertTrue(fetch(reader, web.getLastLoadedUrl()).contains("It was a dark night."));
        WebResourceResponse cover = web.getWebViewClient().shouldInterceptRequest(reader.webView,
                request("epub://book/images/cover.png"));
        // The cover comes back with its PNG type, so images referenced by chapters are served too.
        assertEquals("image/png", cover.getMimeType());

        EpubReaderActivity.ChapterJsInterface bridge =
                (EpubReaderActivity.ChapterJsInterface) web.getJavascriptInterface("EpubReader");
        assertTrue(bridge.hasNextChapter());
        bridge.goNextChapter();
        // The chapter change is posted, so the looper runs before the loaded URL is checked.
        FilesPage.idle();
        assertEquals("epub://book/ch2.xhtml", web.getLastLoadedUrl());
        assertTrue(fetch(reader, web.getLastLoadedUrl()).contains("Morning came."));
        // On the last chapter only backward navigation is offered.
        assertTrue(!bridge.hasNextChapter() && bridge.hasPrevChapter());
        bridge.goPreviousChapter();
        FilesPage.idle();
        assertEquals("epub://book/ch1.xhtml", web.getLastLoadedUrl());
    }

    /** A file named .epub that is no EPUB: the parse error is only logged and the page stays empty. */
    @Test
    public void brokenEpubLeavesPageEmpty() throws IOException {
        // Plain text under an .epub name, so parsing fails at the archive level.
        Files.write(new File(comics, "broken.epub").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        EpubReaderActivity reader = open("broken.epub");
        assertNull(shadowOf(reader.webView).getLastLoadedUrl());
        // A failed parse leaves no book and no loaded URL, and the activity does not close itself.
        assertTrue(!reader.isFinishing() && reader.epubBook == null);
    }

    private static WebResourceRequest request(String url) {
        // Describes a main-frame GET with no headers, no redirect and no gesture; only the URL
        // changes between calls.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
