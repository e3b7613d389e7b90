/*
 * Click handler for two toolbar buttons of the folder browser, picked by kind. Kind 0 reports
 * cancellation; any other kind toggles the stored reverse-sort preference and lists the folder
 * again.
 */
package handlers;

import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;

/**
 * Toolbar buttons of the folder browser. Kind 0 (close) tells the selection listener that the
 * choice was cancelled; kind 1 (the sort button) inverts the sort order, turns the button's icon
 * and lists the open folder again.
 */
public final class BrowserClickHandler implements View.OnClickListener {
    public final AdvancedFilePickerBrowser browser;
    public final int kind;

    public BrowserClickHandler(AdvancedFilePickerBrowser browser, int kind) {
        this.browser = browser;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            // With no listener, the close tap is ignored.
            if (browser.selectionListener != null) {
                browser.selectionListener.onCancelled();
            }
        } else {
            // Reads the stored flag and inverts it. For example, false becomes true and the icon
            // turns to 180 degrees; 0 degrees marks the normal order.
            boolean reverse = !KuroReaderApp.getInstance().prefs.isSortingReverse();
            KuroReaderApp.getInstance().prefs.setSortingReverse(reverse);
            browser.sortButton.getImage().setRotation(reverse ? 180.0f : 0.0f);
            // The same folder is listed again so the new order shows.
            browser.showFolder(browser.picker.currentRoot);
        }
    }
}
