/*
 * Prepares the app as it is after the tour, with all-files access, the storage mode decided and
 * the lock preference on, on a device that reports a secure screen lock. One test starts the main
 * screen and follows it through a cancelled biometric prompt and a successful retry. The other
 * flips the Settings switch and checks that the preference changes only after a successful prompt.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;

import androidx.preference.SwitchPreferenceCompat;

import mainlib.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

import testutil.Apps;
import testutil.MainScreens;

/** The app lock (biometrics or the device's screen lock). */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    @Before
    public void setUp() {
        KuroReaderApp app = Apps.start();
        Flow.storage();
        Flow.setAllFilesAccess(true);
        Flow.afterTour();
        // Both storage flags are set, so start-up treats storage as already chosen, in full mode.
        app.prefs.setBooleanPref("storage_mode_defined", true);
        app.prefs.setBooleanPref("minimal_mode", false);
        app.prefs.setBooleanPref("app_authentication", true);
        // The device has a screen lock.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    @Test
    public void mainScreenStaysCoveredUntilTheUserIsAuthenticated() {
        FlexMainActivity main = Flow.start(FlexMainActivity.class, MainScreens.launcherIntent());
        // The prompt appears while the main screen starts, so waiting for it means the lock is in
        // force.
        Flow.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash_screen).getVisibility());
        // The person cancels the system prompt: still covered, with an "unlock" button.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        Flow.idleAll();
        // While locked the pages are not built, so viewPager stays null.
        assertNull(main.viewPager);
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash_screen).getVisibility());
        View unlock = main.findViewById(R.id.authenticate_app);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        // The button asks again; this time the fingerprint (or PIN) is accepted.
        unlock.performClick();
        Flow.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        MainScreen.layout(main.getWindow().getDecorView());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Flow.waitFor(() -> main.viewPager != null);
        // On success the splash view is removed from the hierarchy, not just hidden, and the pager
        // opens on page 1.
        assertNull(main.findViewById(R.id.splash_screen));
        assertEquals(1, main.viewPager.getCurrentItem());
    }

    /** Settings' switch asks for the unlock too: a cancelled prompt leaves the lock off, success turns it on. */
    @Test
    public void settingsSwitchTurnsTheLockOnOnlyAfterAuthentication() {
        // Starts from off, so the click asks to turn the lock on.
        KuroReaderApp.getInstance().prefs.setBooleanPref("app_authentication", false);
        SwitchPreferenceCompat lock = SettingsTest.tab(SettingsTest.open(), 0).findPreference("app_authentication");
        lock.performClick();
        Flow.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        Flow.idleAll();
        // Reading with a default of true means that a missing value would fail here too; the
        // preference has to be stored as false.
        assertFalse(lock.isChecked());
        assertFalse(KuroReaderApp.getInstance().prefs.getBooleanPref("app_authentication", true));
        lock.performClick();
        Flow.waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Flow.idleAll();
        assertTrue(lock.isChecked());
        // Here the false default likewise requires a stored true.
        assertTrue(KuroReaderApp.getInstance().prefs.getBooleanPref("app_authentication", false));
    }
}
