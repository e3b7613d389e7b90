/*
 * Result callback for a launched activity. It compares the theme, language and dynamic-color state
 * captured at construction with the current preferences. If any of the three differs, the host
 * activity is recreated so the new values apply.
 */
package app.library.ui;

import android.os.Build;

import androidx.activity.result.ActivityResult;

import app.util.LauncherWrapper;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.Objects;

public final class ThemeChangeListener implements LauncherWrapper.ResultCallback {

    /**
     * Despite the field name, this holds the fragment, and recreation goes through its
     * getHostActivity.
     */
    public final BaseMenuFragment activity;
    public final String theme;
    public final String language;
    public final boolean dynamicColor;

    public ThemeChangeListener(BaseMenuFragment activity, String theme, String language, boolean dynamicColor) {
        this.activity = activity;
        this.theme = theme;
        this.language = language;
        this.dynamicColor = dynamicColor;
    }

    @Override
    public void onResult(Object result) {
        BaseMenuFragment activity = this.activity;
        String oldTheme = this.theme;
        String oldLanguage = this.language;
        boolean dynamicColor = this.dynamicColor;
        final ActivityResult activityResult = (ActivityResult) result;
        Objects.requireNonNull(activity);
        final String newTheme = KuroReaderApp.getInstance().prefs.getTheme();
        final String newLanguage = KuroReaderApp.getInstance().prefs.getLanguage();
        // Dynamic color counts as on only on API 31 (S) or later with the pref set, which defaults
        // to true; on older versions it is false.
        final boolean mustRecreateDynamic = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && KuroReaderApp.getInstance().prefs.getBooleanPref("theme_dynamic_color", true);
        // Example: an unchanged theme with the language switched from "en" to "pt" recreates the
        // activity, while three matching values leave it alone. oldTheme and oldLanguage must be
        // non-null for equals to be called.
        if (!oldTheme.equals(newTheme) || !oldLanguage.equals(newLanguage) || dynamicColor != mustRecreateDynamic) {
            activity.getHostActivity().recreate();
        }
    }
}
