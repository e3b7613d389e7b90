/*
 * Implements the scraping-host callback and only stores the scraping sheet and a button it is
 * given; MetadataFormFiller reaches the sheet through it.
 */
package app.dialogs;

import app.metadata.ScrapingHost;

import com.google.android.material.button.MaterialButton;

public final class HostSelectionListener implements ScrapingHost.Callback {

    public HostSelectionListener(EditorScrapingSheet sheet, MaterialButton button) {
        this.sheet = sheet;
        this.button = button;
    }

    public final EditorScrapingSheet sheet;
    public final MaterialButton button;
}
