/*
 * Click handler shared by two buttons of the folder browser, chosen by kind. Kind 0 reports the
 * picker's current folder to the selection listener. Any other kind launches the system
 * document-tree picker through the activity's result launcher.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import app.base.BaseActivity;
import app.ui.listeners.SwitchCallback;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;

/**
 * Buttons of the folder browser. Kind 0 (the "add current folder" button) hands the open folder to
 * the selection listener; kind 1 (the tip card's action) opens the system folder-tree picker,
 * whose result SwitchCallback turns into a selected folder.
 */
public final class BrowserActionHandler implements View.OnClickListener {
    public final AdvancedFilePickerBrowser browser;
    public final int kind;

    public BrowserActionHandler(AdvancedFilePickerBrowser browser, int kind) {
        this.browser = browser;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            // With no listener or no open folder, the tap does nothing.
            if (browser.selectionListener != null && browser.picker.currentRoot != null) {
                browser.selectionListener.onFileSelected(browser.picker.currentRoot);
            }
        } else {
            // The browser must be attached to a BaseActivity: requireActivity throws
            // IllegalStateException when it is detached, and the cast fails for any other
            // activity.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Asks for both read and write grants on the tree the user picks.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ((BaseActivity) browser.requireActivity()).resultLauncher.launch(intent, new SwitchCallback(browser, 5));
        }
    }
}
