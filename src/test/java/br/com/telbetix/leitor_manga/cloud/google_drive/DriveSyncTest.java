package br.com.telbetix.leitor_manga.cloud.google_drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.dialogs.BeAProDialog;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import google.SignInStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudtest.Screens;
import testutil.Apps;

/** Job 39: the Drive sync button is Pro-locked; the sync service starts on its own when signed in. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    private KuroReaderApp app;

    @Before
    public void setUp() {
        app = Apps.start();
        Screens.afterSetup(app);
        app.prefs.putString("drive_root_url", "http://127.0.0.1:9/");
    }

    @After
    public void tearDown() {
        SignInStandIn.signOut(app);
        if (SyncService.instance != null) {
            SyncService.instance.destroy(app);
        }
    }

    @Test
    public void syncButtonShowsTheProDialogAndNoSyncRunsSignedOut() throws Exception {
        FlexMainActivity main = Screens.launch();
        main.findViewById(R.id.btn_gdrive_sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog_pro") instanceof BeAProDialog);
        assertNull(SyncService.instance);
    }

    @Test
    public void aSignedInAccountStartsTheSyncServiceFromTheLibraryPage() throws Exception {
        SignInStandIn.signIn(app, "reader@example.com");
        FlexMainActivity main = Screens.launch();
        Screens.waitFor(() -> SyncService.instance != null);
        assertNotNull(SyncService.instance);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sync_status).getVisibility());
        assertEquals("http://127.0.0.1:9/", SyncService.instance.driveService.getRootUrl());
    }
}
