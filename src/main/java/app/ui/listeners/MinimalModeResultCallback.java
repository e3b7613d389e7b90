/*
 * Handles the settings screen's result. If the result is OK and the minimal_mode preference no
 * longer matches the value captured before launch, it restarts the app by starting its launch
 * component in a new task and then ending the process.
 */
package app.ui.listeners;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SettingsActivity;

import java.util.Objects;

import app.util.LauncherWrapper;

public final class MinimalModeResultCallback implements LauncherWrapper.ResultCallback {

    public final SettingsActivity.InterfaceSettingsFragment owner;
    /**
     * Preference value captured before the settings screen opened, compared with the current value
     * on return.
     */
    public final boolean wasMinimalMode;

    public MinimalModeResultCallback(SettingsActivity.InterfaceSettingsFragment owner, boolean wasMinimalMode) {
        this.owner = owner;
        this.wasMinimalMode = wasMinimalMode;
    }

    @Override
    public final void onResult(Object result) {
        final SettingsActivity.InterfaceSettingsFragment fragment = this.owner;
        final boolean originalValue = this.wasMinimalMode;
        androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
        Objects.requireNonNull(fragment);
        // Restart the whole app when the minimal mode setting was changed
        if (activityResult.getResultCode() == -1 &&
                originalValue != KuroReaderApp.getInstance().prefs.getBooleanPref("minimal_mode", true)) {
            // Example: captured true, preference now false, result -1 (RESULT_OK), so the values
            // differ and the restart runs. A cancelled result or an unchanged value does nothing.
            Context context = fragment.getContext();
            PackageManager mPackageManager = context.getPackageManager();
            Intent mStartActivity = mPackageManager.getLaunchIntentForPackage(context.getPackageName());
            ComponentName mComponentName = mStartActivity.getComponent();
            Intent mIntent = Intent.makeRestartActivityTask(mComponentName);
            context.startActivity(mIntent);
            // The process ends right after the restart intent is sent, so nothing after this line
            // runs.
            Runtime.getRuntime().exit(0);
        }
    }
}
