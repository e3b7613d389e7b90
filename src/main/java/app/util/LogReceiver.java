/*
 * Appends each broadcast's "log" extra to the file at logPath as one line, prefixed by a formatted
 * timestamp and " : ".
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogReceiver extends BroadcastReceiver {
    public String logPath;

    public LogReceiver(String path) {
        super();
        logPath = path;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String message = intent.getExtras().getString("log");

        try {
            DateFormat df = new SimpleDateFormat("");
            // The file is opened in append mode and closed for each message, so earlier lines stay
            // and no handle is kept between broadcasts; failures are printed and the message
            // dropped.
            FileWriter fileWriter = new FileWriter(logPath, true);
            fileWriter.append(df.format(new Date()) + " : " + message + "\n");
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
