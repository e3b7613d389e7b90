/*
 * Starts the app with a local HTTP server for the metadata lookup, whose base URL is stored in the
 * "mal_base_url" pref. It then creates a Manga folder with a three-page CBZ that carries a
 * ComicInfo.xml summary, and scans that folder into the library. setUp opens the comic in
 * ViewerActivity in library mode, clicks the edit action and builds the editor from the intent
 * that click started, so every test begins with a loaded editor. The tests fill the form from the
 * file name and from a pasted link, reject a link of unknown form, and save a new CBZ either to a
 * Comics folder or to a picked document.
 */
package app.ui.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.EditorScrapingSheet;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.folders.LibrarySyncTask;
import app.model.ComicBook;
import app.reader.ReaderMode;
import app.reader.actions.EditInfoAction;
import app.toolbar.ActionItem;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mal.MalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cloudtest.Screens;
import testutil.Apps;
import testutil.ComicFiles;

/**
 * The reader's edit button opens the metadata editor on a library CBZ; the form is filled
 * from ComicInfo.xml, the file name and the MyAnimeList stand-in (stubs/mal), and saved as a new CBZ.
 */
@RunWith(RobolectricTestRunner.class)
public class MetadataEditorTest {
    /**
     * Supplies the file that plays the picked document in the save-to-document test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KuroReaderApp app;
    private HttpServer mal;
    private ActivityController<MetadataEditActivity> editorController;
    private MetadataEditActivity editor;

    @Before
    public void setUp() throws Exception {
        app = Apps.start();
        // Port 0 lets the system choose a free port; baseUrl reads that port back, so the pref
        // points at this server.
        mal = MalServer.start(0);
        app.prefs.putString("mal_base_url", MalServer.baseUrl(mal));
        Screens.afterSetup();
        File folder = new File(Environment.getExternalStorageDirectory(), "Manga");
        folder.mkdirs();
        Map<String, byte[]> pages = ComicFiles.pages(3);
        // ComicInfo.xml is zipped beside the pages, which gives the editor an existing summary to
        // load ("Old summary").
        pages.put("ComicInfo.xml", "<?xml version=\"1.0\"?><ComicInfo><Summary>Old summary</Summary></ComicInfo>"
                .getBytes(StandardCharsets.UTF_8));
        ComicFiles.zip(new File(folder, "Berserk v01.cbz"), pages);
        addToLibraryAndScan(folder);

        // The reader as a library cover tap starts it (ClickHandler case 0), then its edit button.
        ComicBook comic = app.database.getAllComics().get(0);
        // These extras match what a library open passes: the mode, the ComicBook itself, its
        // cover, and the file name as the title.
        Intent open = new Intent(app, ViewerActivity.class).putExtra("mode", ReaderMode.MODE_LIBRARY)
                .putExtra("comic_data", comic).putExtra("cover", comic.cover).putExtra("title", comic.filename);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, open).setup().get();
        // Waits until the reader fragment is attached before the toolbar actions are used.
        Screens.waitFor(() -> viewer.readerFragment != null && viewer.readerFragment.isAdded());
        // Clicks the button of every EditInfoAction in the registry; the next line follows only
        // the next activity that was started.
        for (ActionItem action : app.typeRegistry.actions) {
            if (action instanceof EditInfoAction) {
                action.button.performClick();
            }
        }
        // Turns the intent the viewer started into a running editor, and keeps the controller so a
        // test can pause and resume it.
        editorController = readertest.Screens.follow(shadowOf(viewer).getNextStartedActivity());
        editor = editorController.get();
        // The form is ready only once the editor has its reader for the comic.
        Screens.waitFor(() -> editor.reader != null);
    }

    @After
    public void tearDown() {
        // Stops the server with no delay, so its port is freed between tests.
        mal.stop(0);
    }

    /**
     * Adds the folder as a library source and saves the list. Calling run() directly makes the
     * sync run on this thread, so the comics are in the database when the method returns.
     */
    private void addToLibraryAndScan(File folder) {
        FolderManager manager = new FolderManager();
        manager.entries.add(FolderEntry.fromFileItem(FileItem.fromPath(folder.getAbsolutePath())));
        manager.save();
        new LibrarySyncTask(app, 1).run();
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click lets posted work, such as showing a sheet or filling
     * fields, finish before the next assertion.
     */
    private void click(int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment sheet(String tag) {
        return editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Lays a bottom sheet's list out (there is no real window) and taps its first row. */
    private static void tapFirstRow(RecyclerView list) {
        // A measure spec of 0 is UNSPECIFIED. Laying the list out at 1080x1920 makes the
        // RecyclerView create its rows; without it, getChildAt(0) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a whole zip entry as UTF-8 text. A missing name gives a null entry, and getInputStream
     * then throws.
     */
    private static String entry(ZipFile zip, String name) throws Exception {
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void nameAndWebFillTheFormAndTheNewCbzCarriesTheEditsIntoTheLibrary() throws Exception {
        assertEquals("Old summary", text(R.id.edit_comic_notes_summary));
        // The auto button derives series "Berserk" and volume "01" from the file name "Berserk
        // v01.cbz".
        click(R.id.btn_auto);
        assertEquals("Berserk", text(R.id.edit_comic_series));
        assertEquals("01", text(R.id.edit_comic_volume));

        // Web: the host row opens the stand-in's search page; the person copies the series link
        // there and comes back, and the sheet pastes it.
        click(R.id.btn_web);
        // The web sheet is found under the tag "language_dialog", the same tag the language picker
        // is found under later.
        EditorScrapingSheet web = (EditorScrapingSheet) sheet("language_dialog");
        tapFirstRow(web.getView().findViewById(R.id.host_list));
        // The host row starts an activity whose data string is the search page URL on the local
        // server; the next lines download that page as a browser would.
        Intent browser = shadowOf(editor).getNextStartedActivity();
        // Pausing before the clipboard changes and resuming after it stands for leaving for the
        // browser and coming back; the paste into filterText is checked after the resume.
        editorController.pause();
        String results = new String(new URL(browser.getDataString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Takes the first href containing "/manga/2/", the series with id 2, which later appears
        // as MAL_ID=2 in the saved Notes. Passing results as the message shows the page if no link
        // is found.
        Matcher link = Pattern.compile("href=\"([^\"]*/manga/2/[^\"]*)\"").matcher(results);
        assertTrue(results, link.find());
        ((ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", link.group(1)));
        editorController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link.group(1), web.filterText.getText().toString());
        web.getView().findViewById(R.id.generate_button).performClick();
        // The sheet closes once the details are applied, so waiting until it is no longer added
        // means the writer and genre fields are filled.
        Screens.waitFor(() -> !web.isAdded());
        assertEquals("Kentarou Miura", text(R.id.edit_comic_basic_writer));
        assertEquals("Action, Adventure, Drama", text(R.id.edit_comic_publishing_genre));

        ((TextView) editor.findViewById(R.id.edit_comic_publishing_publisher)).setText("Hakusensha");
        click(R.id.edit_comic_language);
        View languages = sheet("language_dialog").getView();
        ((TextView) languages.findViewById(R.id.filter_text_view)).setText("Japan");
        shadowOf(Looper.getMainLooper()).idle();
        tapFirstRow(languages.findViewById(R.id.language_list));
        assertEquals("Japanese", text(R.id.edit_comic_language_value));

        // Save: the form becomes ComicInfo.xml, then a new CBZ in the primary storage's Comics,
        // which the save makes.
        click(R.id.save_button);
        File comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        // The Comics folder does not exist yet, which proves that the save creates it.
        assertFalse(comics.exists());
        ((TextView) editor.findViewById(R.id.edit_comic_save_name)).setText("Berserk v01 (edited).cbz");
        click(R.id.generate_cbz_button);
        // The file is read only after the save task reports FINISHED; before that the zip may be
        // incomplete.
        Screens.waitFor(() -> editor.saveTask.getStatus() == AsyncTask.Status.FINISHED);
        File saved = new File(comics, "Berserk v01 (edited).cbz");
        assertEquals(saved.getAbsolutePath(), text(R.id.save_task_saved_path));
        try (ZipFile zip = new ZipFile(saved)) {
            List<String> names = Collections.list(zip.entries()).stream().map(ZipEntry::getName).collect(Collectors.toList());
            // ComicInfo.xml comes first, followed by the three pages in order.
            assertEquals(List.of("ComicInfo.xml", "page1.png", "page2.png", "page3.png"), names);
            assertTrue(entry(zip, "ComicInfo.xml").contains("<Notes>Metadata scraped from MyAnimeList [MAL_ID=2]"));
        }

        // Scanning the Comics folder reads the new ComicInfo.xml into the library's read state.
        addToLibraryAndScan(comics);
        ComicBook edited = null;
        // Keeps the comic whose file name equals the saved one; the original "Berserk v01.cbz"
        // never matches.
        for (ComicBook comic : app.database.getAllComics()) {
            if (comic.filename.equals(saved.getName())) {
                edited = comic;
            }
        }
        assertNotNull(edited);
        assertEquals("Berserk", edited.readState.getSeries());
        assertEquals("Hakusensha", edited.readState.getPublisher());
        assertEquals("ja", edited.readState.getLanguageIso());
        // The summary now comes from the fetched details and no longer from "Old summary".
        assertTrue(edited.readState.getSummary().startsWith("Guts, a former mercenary"));
    }

    @Test
    public void aLinkOfNoKnownFormIsRefused() throws Exception {
        click(R.id.btn_web);
        EditorScrapingSheet web = (EditorScrapingSheet) sheet("language_dialog");
        // A link that matches no known form.
        web.filterText.setText("https://example.com/series/2");
        View generate = web.getView().findViewById(R.id.generate_button);
        generate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses a custom view that shows its message in R.id.subtitle.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.subtitle);
        assertEquals(editor.getString(R.string.error_incompatible_url), message.getText().toString());
        // The button stays enabled so the link can be corrected, and the writer field stays empty
        // because nothing was fetched.
        assertTrue(generate.isEnabled());
        assertEquals("", text(R.id.edit_comic_basic_writer));
    }

    @Test
    public void savingToAPickedDocumentWritesTheCbzThere() throws Exception {
        ((TextView) editor.findViewById(R.id.edit_comic_title)).setText("The Black Swordsman");
        click(R.id.save_button);
        // Choosing item 1 of the selector makes generate ask for a document through
        // ACTION_CREATE_DOCUMENT instead of writing to the Comics folder.
        editor.fileSaveSelector.getItemAt(1).performClick();
        click(R.id.generate_cbz_button);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        File picked = tmp.newFile("picked.cbz");
        // A file URI to a temp file is returned as the picked document, with RESULT_OK.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Right after the result the save task may not exist yet, so the wait checks for null
        // before reading its status.
        Screens.waitFor(() -> editor.saveTask != null && editor.saveTask.getStatus() == AsyncTask.Status.FINISHED);
        try (ZipFile zip = new ZipFile(picked)) {
            assertTrue(entry(zip, "ComicInfo.xml").contains("<Title>The Black Swordsman</Title>"));
            // Four entries: ComicInfo.xml and the three pages.
            assertEquals(4, zip.size());
        }
    }
}
