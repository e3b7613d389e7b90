package epub.reader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.telbetix.leitor_manga.epub.EpubReaderActivity;

import book.EpubBinaryResource;
import book.EpubResource;
import book.EpubTextResource;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public final class EpubWebViewClient extends WebViewClient {
    public final EpubReaderActivity activity;

    public EpubWebViewClient(EpubReaderActivity context) {
        super();
        this.activity = context;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        String[] styles = new String[]{
                "* {-webkit-tap-highlight-color: transparent;box-sizing:border-box;}",
                "img {max-width:100%;}",
                "* {-ms-hyphens: auto; -webkit-hyphens: auto; hyphens: auto;}"
        };
        // Creates the custom stylesheet once per page, then inserts each rule into it
        StringBuilder builder = new StringBuilder("javascript:");
        // The typeof guard creates the extra style sheet only when none exists in the page yet;
        // each rule is then inserted at its array position.
        builder.append("if (typeof(document.head) != 'undefined' && typeof(customSheet) == 'undefined') {var customSheet = (function() {var style = document.createElement(\"style\");style.appendChild(document.createTextNode(\"\"));document.head.appendChild(style);return style.sheet;})();}");
        builder.append("if (typeof(customSheet) != 'undefined') {");
        for (int i = 0; i < styles.length; i++) {
            builder.append("customSheet.insertRule('");
            builder.append(styles[i]);
            builder.append("', ");
            builder.append(i);
            builder.append(");");
        }
        view.loadUrl(builder.append("}").toString());
        // Adds the padding and button styles to the body, then adds the previous and next chapter
        // buttons only when EpubReader reports that such a chapter exists. The top padding leaves
        // room for the absolutely placed previous button.
        this.activity.webView.loadUrl("javascript:if (typeof(document.body) != 'undefined') {var body = document.body || document.getElementsByTagName('body')[0];body.innerHTML += \"<style> body {height: 100%;width: 100%;padding: 0;margin: 0;padding: 20px;padding-top: 40px;} #next-chapter-button, #prev-chapter-button {user-select: none;-webkit-user-select: none;-webkit-tap-highlight-color: rgba(0,0,0,0);width: 100%;height: 40px;font-size: 16px;font-weight: bold;background: #d5ffd5;text-align:center;color: #000000;vertical-align: middle;padding: 8px;margin: 0;box-sizing:border-box; } a#prev-chapter-button {position: absolute;top: 0;left: 0;right: 0;} a#next-chapter-button {position: absolute;left: 0;right: 0;}</style>\";var prev_chapter_view = document.createElement('div');prev_chapter_view.id = 'prev-chapter-button';prev_chapter_view.onclick = function() {EpubReader.goPreviousChapter();}; prev_chapter_view.innerHTML = 'Previous Chapter';if(EpubReader.hasPrevChapter()) {body.insertBefore(prev_chapter_view, body.childNodes[0]);} var next_chapter_view = document.createElement('div');next_chapter_view.id = 'next-chapter-button';next_chapter_view.onclick = function ext() {EpubReader.goNextChapter();};next_chapter_view.innerHTML = 'Next Chapter';\nif(EpubReader.hasNextChapter()){body.append(next_chapter_view)};}");
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();

        if (uri.getScheme() != null && uri.getScheme().equals("epub")) {
            // Strip the "epub://book/" prefix
            String encoded = uri.toString().substring(12);
            EpubResource epubResource = (EpubResource) this.activity.epubBook.resources.byHref.get(encoded);
            if (epubResource != null) {
                Log.d("Test", epubResource.mediaType);
                // Binary resources are served as their stored bytes and text resources are encoded
                // as UTF-8. Any other resource type, an unknown href or a non-epub scheme falls
                // through to the default handling.
                if (epubResource instanceof EpubBinaryResource) {
                    return new WebResourceResponse(epubResource.mediaType, "UTF-8", new ByteArrayInputStream(((EpubBinaryResource) epubResource).data));
                } else if (epubResource instanceof EpubTextResource) {
                    return new WebResourceResponse(epubResource.mediaType, "UTF-8", new ByteArrayInputStream(((EpubTextResource) epubResource).text.getBytes(StandardCharsets.UTF_8)));
                }
            }
        }

        return super.shouldInterceptRequest(view, request);
    }
}
