/*
 * Covers screens around Pro and start-up. Store and share buttons must start the expected intents,
 * and a Pro-locked button must keep showing the Pro dialog even after "buy" is tapped. The
 * installer check runs at start-up and leaves the stored value and the main screen untouched. A
 * non-native language shows the translation-credits dialog until the person hides it. setUp starts
 * the application and marks the first-run tour done, so Route.main lands on the main screen.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.dialogs.BeAProDialog;
import app.ui.AlertDialogFragment;
import app.util.DeviceVerifier;
import backupabout.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Apps;
import testutil.MainScreens;

/** Pro screens, the installer check at start-up and the translation-credits notice. */
@RunWith(RobolectricTestRunner.class)
public class ProAndStartupTest {
    /**
     * Prefix of the store page links. The asserts append the Pro and free package ids to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private KuroReaderApp app;

    @Before
    public void setUp() {
        app = Apps.start();
        MainScreens.finishedTour("sdcard");
    }

    @Test
    public void theProScreensStartTheStoreAndShareIntentsAndNothingUnlocksPro() {
        FlexMainActivity main = Route.main();
        main.findViewById(R.id.lear_pro_button).performClick();
        SupportProActivity pro = Route.follow(main, SupportProActivity.class);
        pro.findViewById(R.id.btn_buy_pro).performClick();
        assertEquals(STORE + "br.com.example.leitor_manga_pro", shadowOf(pro).getNextStartedActivity().getDataString());
        pro.findViewById(R.id.btn_review_playstore).performClick();
        assertEquals(STORE + "br.com.example.leitor_manga", shadowOf(pro).getNextStartedActivity().getDataString());
        pro.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(pro).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE + "br.com.example.leitor_manga", share.getStringExtra(Intent.EXTRA_TEXT));

        // a Pro-locked button shows the Pro dialog, before and after "buy"
        for (int i = 0; i < 2; i++) {
            // This runs twice because the first pass has already tapped buy. Pro must still be
            // locked on the second pass, so buying only opens the store and unlocks nothing.
            main.findViewById(R.id.btn_gdrive_sync).performClick();
            // The dialog is added through the fragment manager, so its arrival and its later
            // removal are awaited rather than checked at once.
            MainScreens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_pro") != null);
            BeAProDialog dialog = (BeAProDialog) main.getSupportFragmentManager().findFragmentByTag("dialog_pro");
            dialog.getView().findViewById(R.id.btn_buy_pro).performClick();
            assertEquals(STORE + "br.com.example.leitor_manga_pro", shadowOf(main).getNextStartedActivity().getDataString());
            dialog.dismiss();
            MainScreens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_pro") == null);
        }
    }

    @Test
    public void theInstallerCheckRunsAtStartUpAndItsResultChangesNothing() {
        String hidden = new String(new byte[] {});
        // The stored value is read before start-up so it can be compared after the check has run.
        String deviceHash = app.prefs.getStringPref(hidden, null);
        FlexMainActivity main = Route.main();
        // the check's hidden values are empty: it never accepts, and start-up goes on regardless
        assertEquals(13398, DeviceVerifier.verify(main));
        assertEquals(deviceHash, app.prefs.getStringPref(hidden, null));
        // A non-null viewPager shows that the main screen finished building whatever the check
        // returned.
        assertNotNull(main.viewPager);
    }

    private static DialogFragment credits(FlexMainActivity main) {
        // The credits dialog is looked up under the tag "dialog2".
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog2");
    }

    @Test
    public void theTranslationCreditsShowForANonNativeTranslationUntilHidden() {
        assertNull(credits(Route.main())); // English: a native translation
        app.prefs.putString("language", "es");
        FlexMainActivity main = Route.main();
        // The wait also covers getView, since the fragment is added before its view exists.
        MainScreens.waitFor(() -> credits(main) != null && credits(main).getView() != null);
        View view = credits(main).getView();
        assertTrue(((AlertDialogFragment) credits(main)).showTranslatorInfo);
        assertEquals(main.getString(R.string.translation_translator_contact),
                ((TextView) view.findViewById(R.id.email_links)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.show_again).getVisibility());
        // show_again is tapped before OK, so closing the dialog also stores the choice to hide it,
        // and the next main screen must show no credits.
        view.findViewById(R.id.show_again).performClick();
        view.findViewById(R.id.ok_button).performClick();
        MainScreens.waitFor(() -> credits(main) == null);
        FlexMainActivity again = Route.main();
        // A condition that already holds gives queued start-up work one pass before the absence
        // check.
        MainScreens.waitFor(() -> true);
        assertNull(credits(again));
    }
}
