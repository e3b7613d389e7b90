/*
 * Opens the Files page through the FilesPage helpers, takes the driver registered under the GDRIVE
 * key and clicks its add button. The fragments shown are then looked up by tag. The test passes
 * only if the Pro dialog is shown, no login dialog is, and no Drive connection is stored.
 */
package app.filesystem.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.dialogs.BeAProDialog;
import app.library.ui.FilesPage;
import app.model.SourceType;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.StorageDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Google Drive as a file source is a Pro feature. The Files page shows its section, and its
 * "add" button (the driver's load()) shows the Pro dialog instead of the Drive login form.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveSourceTest {
    @Test
    public void addingADriveAccountShowsTheProDialog() {
        // Device setup has to run before FilesPage.open(), which builds the page against it.
        FilesPage.setUpDevice(false);
        FilesPage page = FilesPage.open();
        StorageDriver<?> drive = page.fragment.fileManager.findDriverByKey("GDRIVE");
        assertTrue(drive instanceof GoogleDriveFileSystem);
        View add = drive.providerView.findViewById(R.id.provider_login_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Lets the click's fragment transaction commit before the tags are looked up.
        FilesPage.idle();
        assertTrue(page.activity.getSupportFragmentManager().findFragmentByTag("dialog_pro") instanceof BeAProDialog);
        assertNull(page.activity.getSupportFragmentManager().findFragmentByTag("cloud_login_dialog"));
        assertEquals(0, KuroReaderApp.getInstance().database.getConnections(SourceType.GDRIVE).size());
    }
}
