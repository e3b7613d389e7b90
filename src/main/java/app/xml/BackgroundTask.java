package app.xml;

import app.util.UrlFetchTask;

/**
 * Fetches a page on its own thread as soon as it is created and hands the text to
 * doInBackground on that same thread.
 */
public abstract class BackgroundTask {

    public BackgroundTask(String url) {
        new Thread(new UrlFetchTask(this, url)).start();
    }

    /** Runs on the fetch thread with the whole response body. */
    public abstract void doInBackground(String page);

    /** UrlFetchTask's callback. */
    public final void onResult(String page) {
        doInBackground(page);
    }
}
