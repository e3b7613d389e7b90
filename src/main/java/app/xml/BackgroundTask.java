/*
 * start() hands this task and its url to a UrlFetchTask on a fresh thread; that task reports back
 * through onResult, which forwards straight to doInBackground.
 */
package app.xml;

import app.util.UrlFetchTask;

/**
 * Fetches a page on its own thread and hands the text to doInBackground on that same thread. A
 * subclass calls start() at the end of its constructor, once its own fields are set.
 */
public abstract class BackgroundTask {

    public final String url;

    public BackgroundTask(String url) {
        this.url = url;
    }

    public final void start() {
        new Thread(new UrlFetchTask(this, url)).start();
    }

    /** Runs on the fetch thread with the whole response body. */
    public abstract void doInBackground(String page);

    /** UrlFetchTask's callback. */
    public final void onResult(String page) {
        doInBackground(page);
    }
}
