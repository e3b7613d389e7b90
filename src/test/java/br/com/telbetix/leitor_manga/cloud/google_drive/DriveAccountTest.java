/*
 * Walks the Drive account screen from start to finish. With an account signed in and SyncService
 * running, the Drive popup's content opens DriveAccountFragment on its info page. There the start
 * switch and interval spinner write prefs and update the live service. Sign-out shows the login
 * page and ends the service, and a sign-in result delivered to the activity brings back the info
 * page and a new service. setUp and tearDown use the shared Drive helpers, so the test starts on
 * the closed Drive address and ends with no account and no service.
 */
package br.com.telbetix.leitor_manga.cloud.google_drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import app.cloud.DriveOptionsPopup;

import br.com.telbetix.leitor_manga.DriveAccountFragment;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import cloudtest.Screens;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import google.SignInStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/** DriveAccountFragment as the Pro build opens it: the Drive options popup's account entry. */
@RunWith(RobolectricTestRunner.class)
public class DriveAccountTest {
    private KuroReaderApp app;

    @Before
    public void setUp() {
        app = Screens.startForDrive();
    }

    @After
    public void tearDown() {
        Screens.stopDrive(app);
    }

    @Test
    public void accountEntryShowsTheAccountSavesSwitchAndIntervalAndSignsOutAndIn() throws Exception {
        GoogleSignInAccount signedIn = SignInStandIn.signIn(app, "reader@example.com");
        FlexMainActivity main = Screens.launch();
        // The service must exist before the interval change, because the test reads the new
        // interval from the running instance.
        Screens.waitFor(() -> SyncService.instance != null);
        // The test is the only creator of the popup (the Pro build's Drive options).
        DriveOptionsPopup popup = new DriveOptionsPopup(main);
        popup.showAsDropDown(main.findViewById(R.id.btn_gdrive_sync));
        // The click on the popup's content dismisses the popup and adds the fragment under the tag
        // GoogleDriveLogin, as the asserts below check.
        popup.getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        DriveAccountFragment account = (DriveAccountFragment) main.getSupportFragmentManager().findFragmentByTag("GoogleDriveLogin");
        assertEquals(View.VISIBLE, account.infoPage.getVisibility());
        assertEquals("reader@example.com", account.userEmail.getText().toString());

        View root = account.requireView();
        root.findViewById(R.id.sync_app_start).performClick();
        // The read falls back to true, so false proves the click wrote the switch's new value.
        assertFalse(app.prefs.getBooleanPref("gd_app_start", true));
        ((Spinner) root.findViewById(R.id.sync_app_interval_selection)).setSelection(3);
        // The spinner's selection listener is posted, so the looper must run before the pref and
        // the service reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, app.prefs.getIntPref("gd_sync_interval_time", 0));
        // Position 3 corresponds to 300 seconds, and the running service takes it without being
        // restarted.
        assertEquals(300, SyncService.instance.syncIntervalSeconds);

        // Sign-out: no account; the callback's presence sends EXIT_SYNC_SERVICE, the library stops the sync.
        root.findViewById(R.id.logout_button).performClick();
        // Lets the sign-out callback and the service's shutdown run before the account and page
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
        assertEquals(View.VISIBLE, account.loginPage.getVisibility());
        assertNull(SyncService.instance);

        // Sign-in again: the sign-in screen's result reaches the fragment; the callback starts the sync.
        account.loginButton.performClick();
        // The login button started the sign-in screen for a result; its intent is kept so that
        // exact request can be answered.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // The account is signed in again before the result arrives, so lookups made while handling
        // the result find it.
        SignInStandIn.signIn(app, "reader@example.com");
        // The result carries the account object saved before sign-out, under the
        // googleSignInAccount extra.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", signedIn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, account.infoPage.getVisibility());
        assertNotNull(SyncService.instance);
    }
}
