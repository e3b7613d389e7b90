/*
 * Holds the ReaderLoadTask it serves as a ReadHistory.Listener and overrides no listener method.
 */
package app.library.ui;

import reader.ReaderFragment;
import app.model.ReadHistory;

public final class ReadHistoryListener implements ReadHistory.Listener {

    public final ReaderLoadTask parent;

    public ReadHistoryListener(ReaderLoadTask parent) {
        this.parent = parent;
    }

}
