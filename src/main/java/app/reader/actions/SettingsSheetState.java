/*
 * Captures the reader options as final fields at construction, so the snapshot stays fixed for one
 * opening of the sheet while the live preferences may change. parent and settings keep the button
 * and the preference store within reach for the later comparison.
 */
package app.reader.actions;

import app.util.AppPreferences;

/**
 * The reader settings as they were when the quick-settings sheet opened. SettingsSheet.onDismiss
 * compares them with the current values to tell what to reapply.
 */
public final class SettingsSheetState implements SettingsButton.SettingsSheet.SettingsSheetListener {
    public final SettingsButton parent;
    public final String pageTransition;
    public final AppPreferences settings;
    /**
     * Each boolean is one option's value when the sheet opened. Nothing here refreshes them, so
     * every opening needs a new instance.
     */
    public final boolean classic;
    public final boolean long32;
    public final boolean antialiased;
    public final boolean doublePage;
    public final boolean dynamicBackground;
    public final boolean autoCrop;
    public final boolean aaScaling;

    /**
     * Takes every value as it is passed; the caller must read all of them before the sheet can
     * change any.
     */
    public SettingsSheetState(SettingsButton parent, String pageTransition, AppPreferences settings,
                              boolean classic, boolean long32, boolean antialiased, boolean doublePage,
                              boolean dynamicBackground, boolean autoCrop, boolean aaScaling) {
        this.parent = parent;
        this.pageTransition = pageTransition;
        this.settings = settings;
        this.classic = classic;
        this.long32 = long32;
        this.antialiased = antialiased;
        this.doublePage = doublePage;
        this.dynamicBackground = dynamicBackground;
        this.autoCrop = autoCrop;
        this.aaScaling = aaScaling;
    }
}
