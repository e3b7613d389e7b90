/*
 * Opens a stored location on a background thread. It splits a line into a storage driver key, a
 * connection id and a path, then asks the file manager to connect with that driver's saved
 * connection. If no driver matches the key, nothing is connected.
 */
package app.library.ui;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;

public final class LogLineThread extends java.lang.Thread {
    public final FileListFragment fragment;
    public final String line;

    public LogLineThread(FileListFragment fileListFragment, String str) {
        this.fragment = fileListFragment;
        this.line = str;
    }

    @Override
    public void run() {
        super.run();
        String msg;
        String id;
        String driverKey;
        // Input looks like "KEY(id):path"; anything else is treated as a local path.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("([A-z]+)\\(([0-9]+)\\):").matcher(this.line);
        if (matcher.find()) {
            driverKey = matcher.group(1);
            id = matcher.group(2);
            // The path is everything after the line's first colon, so any later colons stay in it:
            // "ABC(3):/a:b" gives key ABC, id 3 and path /a:b.
            msg = this.line.substring(this.line.indexOf(":") + 1);
        } else {
            driverKey = "LOCAL";
            msg = this.line;
            id = "0";
        }
        StorageDriver driver = this.fragment.fileManager.findDriverByKey(driverKey);
        if (driver != null) {
            this.fragment.fileManager.connect(driver.loadConnection(id), driver, msg, KuroReaderApp.getInstance().prefs.getLastProviderHomePath());
        }
    }
}
