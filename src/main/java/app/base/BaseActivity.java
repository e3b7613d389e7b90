/*
 * Base for the app's activities: it sets the locale on the base context from app-wide preferences,
 * builds a per-activity AppPreferences in onCreate, and uses the stored preferences to toggle
 * screenshot blocking, display cutout mode and theme-driven recreation. settings is null until
 * onCreate runs, so attachBaseContext reads the application's prefs instead, and setContentView
 * and onConfigurationChanged must only run after onCreate has assigned it. lastUiMode holds the
 * night-mode bits last acted on, so a configuration change recreates the activity only when those
 * bits differ.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppPreferences;
import app.util.LauncherWrapper;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    public final LauncherWrapper<Intent, ActivityResult> resultLauncher = new LauncherWrapper<>(this, new ActivityResultContracts.StartActivityForResult());
    public AppPreferences settings;
    /**
     * Starts at a value no masked night-mode value can equal, since those are non-negative bits
     * within UI_MODE_NIGHT_MASK.
     */
    public int lastUiMode = -9120;

    @Override
    public final void attachBaseContext(Context base) {
        // Runs before onCreate, while settings is still null, so the locale comes from the
        // application instance's preferences.
        KuroReaderApp app = KuroReaderApp.getInstance();
        Locale locale = app.prefs.getLocale();
        Context wrapped = LocaleContextWrapper.wrap(base, locale);
        super.attachBaseContext(wrapped);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Only recreate when the night mode bits of the configuration actually changed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (
                settings.getStringPref("theme", "classic_light").equals("system_light_amoled") ||
                settings.getStringPref("theme", "classic_light").equals("system_light_dark")
                )) {
            // Keeps only the night bits, e.g. a uiMode of 0x21 masks to 0x20 (UI_MODE_NIGHT_YES),
            // so other configuration changes leave this value unchanged and cause no recreate.
            int currentUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentUiMode != lastUiMode) {
                settings.applyLocale();
                lastUiMode = currentUiMode;

                // Reset the cutout mode if needed
                if (settings.getBooleanPref("force_notch_space", false))
                    getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                recreate();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Initializes AppPreferences instance to hold persistent data
        settings = new AppPreferences(this);
        // Records the starting night bits so the first configuration change is compared with the
        // real mode, not the sentinel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            lastUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Runs before super.onCreate, so whatever applyTheme sets on the activity is in place
        // before the base class restores state and subclasses inflate views.
        settings.applyTheme();
        super.onCreate(savedInstanceState);

        // The window is marked secure only when both app authentication and screenshot lock are
        // on; any other combination clears the flag, so turning either setting off lifts the
        // block.
        if (settings.getBooleanPref("app_authentication", false) && settings.getBooleanPref("screenshot_lock", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the same rule on every resume so a preference changed on another screen takes
        // effect on return; any exception is swallowed and the flags stay as they were.
        try {
            if (settings.getBooleanPref("app_authentication", false) && settings.getBooleanPref("screenshot_lock", false))
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            else
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception ignored) { }
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The cutout field exists only from API 28, hence the P check; it is applied after the
        // content is set, and onCreate must already have assigned settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && settings.getBooleanPref("force_notch_space", false))
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && settings.getBooleanPref("force_notch_space", false))
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }
}
