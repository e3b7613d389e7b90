/*
 * Downloads a URL's body as text on the thread that runs it and hands the text to a
 * BackgroundTask. An I/O failure is posted to a view instead of being thrown.
 */
package app.util;

import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import app.dialogs.HostSelectionListener;
import app.metadata.MetadataFetchTask;
import app.xml.BackgroundTask;

public final class UrlFetchTask implements Runnable {
    public final BackgroundTask receiver;
    public final String url;
    /**
     * The constructor always sets this to true, so the desktop User-Agent is the one sent.
     */
    public final boolean desktopUserAgent;

    public UrlFetchTask(BackgroundTask receiver, String url) {
        this.receiver = receiver;
        this.url = url;
        this.desktopUserAgent = true;
    }

    @Override
    public final void run() {
        StringBuilder result = new StringBuilder();
        try {
            URL urll = new URL(url);
            URLConnection conn = urll.openConnection();
            conn.setRequestProperty("User-Agent", desktopUserAgent ?
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36" :
                    "Mozilla/5.0 (Linux; Android 11; sdk_gphone_x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.44 Mobile Safari/537.36"
            );

            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) result.append(line);
            rd.close();
            receiver.onResult(result.toString());
        } catch (IOException e) {
            String message = e.getMessage();
            // Report the failure on the UI thread through the listener's view
            HostSelectionListener listener = (HostSelectionListener) ((MetadataFetchTask) receiver).listener;
            View view = listener.button;
            view.post(new app.ui.listeners.ResultRunnable(listener, view, message, 3));
        }
    }
}
