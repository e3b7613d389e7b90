/*
 * Checks that a PDF handed to ViewerActivity is blocked instead of read. The viewer shows the Pro
 * dialog under the tag "dialog_pro" and creates no reader fragment, and dismissing the dialog
 * finishes the activity.
 */
package br.com.telbetix.leitor_manga;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Apps;

/** A PDF handed to the reader shows the Pro dialog, and closing it closes the reader. */
@RunWith(RobolectricTestRunner.class)
public class PdfProLockTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pdfShowsTheProDialogAndCloses() throws Exception {
        Apps.start();
        File pdf = tmp.newFile("Manual.pdf");
        // A minimal PDF header and end marker. The test only needs the viewer to treat the file as
        // a PDF.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        // The second Apps.start call supplies the application as the intent's context.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf)).setClass(Apps.start(), ViewerActivity.class);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, view).setup().get();
        // Idling the main looper runs the posted work that shows the dialog. Without it, the tag
        // lookup could find nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment pro = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("dialog_pro");
        assertNotNull(pro);
        assertNull(viewer.readerFragment);
        pro.dismiss();
        // The finish that follows the dismissal also goes through the looper, so the looper is
        // idled before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }
}
