package br.com.telbetix.leitor_manga.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.base.BaseActivity;

import book.EpubBook;
import book.EpubSpineItem;

import br.com.telbetix.leitor_manga.R;

import br.com.telbetix.leitor_manga.filesystem.FileItem;

import epub.reader.EpubWebViewClient;
import epub.reader.NextChapterAction;
import epub.reader.PreviousChapterAction;

import app.reader.ReaderMode;

import app.xml.EpubParser;

public class EpubReaderActivity extends BaseActivity {
    /**
     * The parsed book; it stays null when no extras arrive or parsing fails.
     */
    public EpubBook epubBook;
    /**
     * Index into epubBook.chapters of the chapter on screen.
     */
    public int currentChapter;
    public int chapterCount;
    public WebView webView;
    public final class ChapterJsInterface{
        public Context context;

        /** Instantiate the interface and set the context  */
        public ChapterJsInterface(Context context){
            this.context=context;
        }

        /** Show a toast from the web page  */
        @JavascriptInterface
        public void showToast(String toast){
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public boolean hasPrevChapter(){
            return currentChapter != 0;
        }

        @JavascriptInterface
        public void goPreviousChapter(){
            // JavaScript interface calls arrive on a WebView background thread, so chapter changes
            // are posted to the UI thread, where the WebView may be touched.
            runOnUiThread(new PreviousChapterAction(EpubReaderActivity.this));
        }

        @JavascriptInterface
        public boolean hasNextChapter(){
            // With 5 chapters, index 3 gives 3 < 4, true, and index 4 gives 4 < 4, false; with no
            // chapters the bound is -1, so index 0 gives false.
            return currentChapter < chapterCount - 1;
        }

        @JavascriptInterface
        public void goNextChapter(){
            Toast.makeText(EpubReaderActivity.this, "Next chapter", Toast.LENGTH_SHORT).show();
            runOnUiThread(new NextChapterAction(EpubReaderActivity.this));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout ll = new LinearLayout(this);
        setContentView(ll);
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        // File URLs may not read other files or other origins, network loads stay allowed and the
        // cache is bypassed.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //bind our Java class to JS
        webView.addJavascriptInterface(new ChapterJsInterface(this), "EpubReader");
        // -1 by -1 is MATCH_PARENT in both directions; the WebView is added as extra content
        // beside the empty LinearLayout.
        addContentView(webView, new ViewGroup.LayoutParams(-1,-1));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ReaderMode readerMode = (ReaderMode) extras.getSerializable("mode");
            extras.getString("cover");
            FileItem fileItem = extras.getParcelable("file_header");
            // Any failure here prints the stack trace; if parsing itself fails, no client is set
            // and no page is loaded.
            try {
                epubBook = EpubParser.parseEpub(fileItem);
                Log.e("Test", epubBook.title);
                webView.setWebViewClient(new EpubWebViewClient(this));
                currentChapter = 0;
                chapterCount = epubBook.chapters.size();
                webView.loadUrl("epub://book/"+
                        ((EpubSpineItem) epubBook.chapters.get(0)).href);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Bind this activity to the context menu
        this.registerForContextMenu(this.webView);

    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        final ContextMenuItemClickListener onMenuItemClickListener = new ContextMenuItemClickListener();


        // Confirm the type and act accordingly
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

            // Image options
            menu.setHeaderTitle(hitTestResult.getExtra());
            menu.add(0, R.id.webview_save_image, 0, "Save Image").setOnMenuItemClickListener(onMenuItemClickListener);
            menu.add(0, R.id.webview_view_image, 0, "View Image").setOnMenuItemClickListener(onMenuItemClickListener);
        } else if (hitTestResult.getType() == WebView.HitTestResult.ANCHOR_TYPE ||
                hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

            // Link options
            menu.setHeaderTitle(hitTestResult.getExtra());
            menu.add(0, R.id.webview_save_link, 0, "Save Link").setOnMenuItemClickListener(onMenuItemClickListener);
            menu.add(0, R.id.webview_view_link, 0, "Share Link").setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps through pages visited inside the WebView; the activity gets the default
        // handling only when there is no history.
        if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }
}
