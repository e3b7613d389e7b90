/*
 * Shows a form for editing a comic's ComicInfo metadata and writes the comic's pages back out as a
 * new zip archive. On creation the activity reads a file header from its intent, fills the default
 * save name, starts loading the comic and wires the buttons. Saving runs on a background task:
 * ZipFileSaveTask writes to a file in a chosen directory, and ZipExportTask writes to a stream the
 * user picked through the document chooser. Each task reports progress and errors through its
 * callback interface. The task currently running is kept in saveTask, so the back handler can
 * ignore back presses, close open save panels first, and warn about unsaved text before leaving.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.archive.ComicReader;
import app.base.BaseActivity;
import app.callbacks.SelectionChangeListener;
import app.ui.AlertDialogFragment;
import app.ui.AlertToast;
import app.util.StoragePaths;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;

import com.google.android.material.textfield.TextInputEditText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Holds the loaded reader, the header of the file being edited and the current save task, so the
 * lifecycle, result and back handlers all see the same state.
 */
public final class MetadataEditActivity extends BaseActivity
{

    /**
     * Source of the pages and of the original file path; it is handed to both save tasks and
     * closed in onDestroy.
     */
    public ComicReader reader;
    /**
     * Read from the "file_header" intent extra; its name becomes the subtitle and the default
     * "<name>.cbz" save name.
     */
    public FileItem fileHeader;
    /**
     * Kept as a raw AsyncTask so either task type fits here; onBackPressed checks its status to
     * decide whether back is ignored.
     */
    public AsyncTask saveTask;
    public CheckableViewGroup fileSaveSelector;
	public CheckBox backupCheckBox;
    public CheckBox resyncCheckBox;

    public Spinner ageRatingSpinner;
    /**
     * An empty ComicInfo root element that declares only the XML Schema and schema-instance
     * namespaces, with no child fields.
     */
    public String comicInfoTemplate = "<?xml version=\"1.0\"?><ComicInfo xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"></ComicInfo>";
    public String tempFileName = "kuro_reader_temp_file.cbz";

    public static final int FIRST_INDEX = 0;
    /**
     * Non-static on purpose: findView calls the enclosing activity's findViewById, so a binding
     * works only while this activity's layout is set.
     */
    public final class MetadataFieldBinding {
        public int viewId;
        public String key;

        public MetadataFieldBinding(int viewId, String key) {
            this.viewId = viewId;
            this.key = key;
        }

        /**
         * Looks the view up again on each call instead of caching it, so it always reflects the
         * current content view.
         */
        public final View findView() {
            return findViewById(viewId);
        }
    }

    /**
     * Builds a fresh fixed-size list on every call, pairing each form view id with its ComicInfo
     * element name; not every view is a text field, since age_ratings is the spinner.
     */
    public final List<MetadataFieldBinding> getMetadataFields() {
        List<MetadataFieldBinding> fields = Arrays.asList(
                new MetadataFieldBinding(R.id.edit_comic_series, "Series"),
                new MetadataFieldBinding(R.id.edit_comic_volume, "Volume"),
                new MetadataFieldBinding(R.id.edit_comic_number, "Number"),
                new MetadataFieldBinding(R.id.edit_comic_count, "Count"),
                new MetadataFieldBinding(R.id.edit_comic_title, "Title"),
                new MetadataFieldBinding(R.id.edit_comic_storyline, "AlternateSeries"),
                new MetadataFieldBinding(R.id.edit_comic_story_number, "AlternateNumber"),
                new MetadataFieldBinding(R.id.edit_comic_story_count, "AlternateCount"),
                new MetadataFieldBinding(R.id.edit_comic_story_arc, "StoryArc"),
                new MetadataFieldBinding(R.id.edit_comic_story_group, "SeriesGroup"),
                new MetadataFieldBinding(R.id.edit_comic_publishing_year, "Year"),
                new MetadataFieldBinding(R.id.edit_comic_publishing_month, "Month"),
                new MetadataFieldBinding(R.id.edit_comic_publishing_day, "Day"),
                new MetadataFieldBinding(R.id.edit_comic_publishing_publisher, "Publisher"),
                new MetadataFieldBinding(R.id.edit_comic_publishing_imprint, "Imprint"),
                new MetadataFieldBinding(R.id.edit_comic_publishing_format, "Format"),
                new MetadataFieldBinding(R.id.edit_comic_publishing_genre, "Genre"),
                new MetadataFieldBinding(R.id.age_ratings, "AgeRating"),
                new MetadataFieldBinding(R.id.edit_comic_publishing_is_manga, "Manga"),
                new MetadataFieldBinding(R.id.edit_comic_publishing_is_bw, "BlackAndWhite"),
                new MetadataFieldBinding(R.id.edit_comic_basic_writer, "Writer"),
                new MetadataFieldBinding(R.id.edit_comic_basic_penciller, "Penciller"),
                new MetadataFieldBinding(R.id.edit_comic_basic_inker, "Inker"),
                new MetadataFieldBinding(R.id.edit_comic_basic_colorist, "Colorist"),
                new MetadataFieldBinding(R.id.edit_comic_basic_letterer, "Letterer"),
                new MetadataFieldBinding(R.id.edit_comic_basic_cover, "CoverArtist"),
                new MetadataFieldBinding(R.id.edit_comic_basic_editor, "Editor"),
                new MetadataFieldBinding(R.id.edit_comic_notes_summary, "Summary"),
                new MetadataFieldBinding(R.id.edit_comic_notes_notes, "Notes"),
                new MetadataFieldBinding(R.id.edit_comic_notes_scan, "ScanInformation"),
                new MetadataFieldBinding(R.id.edit_comic_notes_web, "Web")
        );
        return fields;
    }

    // fills the text field bound to the given ComicInfo key, ignoring empty markers
    public final void setFieldValue(String key, String value) {
        // "-1" and "null" are treated as empty, so a numeric field stored as -1 or a string that
        // printed a null reference leaves the field untouched, as does a null value.
        if (value != null && !value.equals("-1") && !value.equals("null")) {
            for (MetadataFieldBinding binding : getMetadataFields()) {
                // Stops at the first binding whose key matches; an unknown key changes nothing.
                if (binding.key.equals(key)) {
                    ((TextInputEditText) binding.findView()).setText(value);
                    return;
                }
            }
        }
    }

    /**
     * Writes a new .cbz into a directory on disk: ComicInfo.xml first if it exists, then every
     * page of the reader in page order. The file is removed again on failure or cancellation.
     */
    public static final class ZipFileSaveTask extends AsyncTask<Boolean, Integer, Boolean>
    {
        /**
         * onSizeKnown, onProgress and the error methods are called from doInBackground, so they
         * run on the worker thread, while onComplete and onCancel come from onPostExecute or
         * onCancelled on the main thread.
         */
        public interface ZipFileSaveCallback
        {
            public void onSizeKnown(long size);
            public void onProgress(int progress);
            public void onComplete(String fileDir);
            public void onCancel();
            public void onError(String errorDesc);
            public void onErrorRes(int errorResStr);
        }
        public final ComicReader pageSource;
        public final File directory;
        public final String fileName;
        /**
         * Stays null until every pre-check has passed and the target is about to be opened.
         */
        public String outputPath;
        public final Context appContext;

        public ZipFileSaveCallback callback;

        public ZipFileSaveTask(Context activity, ComicReader crs, String fileName)
        {
            // Keeps the application context rather than the activity, so the task does not hold
            // the activity that started it.
            appContext = activity.getApplicationContext();
            pageSource = crs;
            this.fileName = fileName;

            StoragePaths.StorageVolumeInfo storage = StoragePaths.getPrimaryVolume(appContext);
            // Without an explicit directory, output goes to a Comics folder under the primary
            // storage volume's path.
            directory = new File(storage.path + "/Comics");
        }

        public ZipFileSaveTask(Context activity, ComicReader crs, String fileName, String directory)
        {
            appContext = activity.getApplicationContext();
            pageSource = crs;
            this.fileName = fileName;
            this.directory = new File(directory);
        }

        @Override
        public final Boolean doInBackground(Boolean[] p1)
        {
            // Reports the length of the original comic file as the size, before any page is
            // copied.
            if (callback != null) callback.onSizeKnown(new File(pageSource.filePath).length());
            FileOutputStream out = null;
            ZipOutputStream zos = null;
            boolean written = false;
            try {
                // Used only for its available() count in the space check; it is closed only on the
                // success path.
                InputStream source = new FileInputStream(pageSource.filePath);
                // Checks run in this order: exists or mkdir, writable, target absent, free space.
                // Each failure reports a string resource and returns false before the target is
                // created.
                // mkdir creates only the last path component, so the parent must already exist.
                if (!directory.exists())
                    if (!directory.mkdir()) {
                        if (callback != null) callback.onErrorRes(R.string.error_mkdir);
                        return false;
                    }
                if (!directory.canWrite()) {
                    if (callback != null) callback.onErrorRes(R.string.error_storage_read_only);
                    return false;
                }
                // The pre-checks refuse to overwrite; an existing file with this name ends the
                // task with the file-exists error.
                File target = new File(directory, fileName);

                if (target.exists()) {
                    if (callback != null) callback.onErrorRes(R.string.error_storage_file_exists);
                    return false;
                }
                // Compares free space against the available() count of the unread source stream,
                // so the original comic's size stands in for the size of the new archive.
                if (directory.getFreeSpace() >= source.available()) {
                    outputPath = target.getAbsolutePath();
                    out = new FileOutputStream(target);
                    zos = new ZipOutputStream(new BufferedOutputStream(out));
                    // Every archive written by this task carries this fixed zip comment.
                    zos.setComment("Generated with KuroReader Pro for android");
                    byte b[] = new byte[1024];

                    final int count = pageSource.getPageCount();

                    // comic info file add
                    File file = new File(appContext.getFilesDir().getAbsolutePath(), "ComicInfo.xml");
                            // ComicInfo.xml is read from the app's files directory and always
                            // becomes the first entry; pages come after it.
                            if (file.exists()) {
                                int bytes;
                                BufferedInputStream in;
                                in = new BufferedInputStream(new FileInputStream(file), 1024);
                                zos.putNextEntry(new ZipEntry("ComicInfo.xml"));
                                while ((bytes = in.read(b, 0, 1024)) != -1) {
                                    zos.write(b, 0, bytes);
                                }
                                in.close();
                            }

                    // The folder structure is flattened unless the user enabled this preference,
                    // which defaults to false.
                    final boolean keepDirectories = KuroReaderApp.getInstance().prefs.getBooleanPref("edit_keep_folder_structure",false);



                    int loaded = 0, accum = 0;
                    // The page count is asked again on each loop test, while count, read once
                    // above, feeds only the percentage. A count of 0 skips the loop, so nothing
                    // divides by it.
                    for (int i = 0; i < pageSource.getPageCount(); i++)
                    {
                        // On cancel the loop just stops; the partial archive is still closed and
                        // the method returns true, and onCancelled deletes the file afterwards.
                        if (isCancelled()) break;
                        String fileName = pageSource.getPageName(i);
                        if (!keepDirectories) {
                            // A page name of "ch01/001.jpg" becomes "001.jpg"; two folders holding
                            // the same file name then map to one entry name.
                            if (fileName.contains("/")) {
                                fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                            }
                        }

                        BufferedInputStream in;
                        in = new BufferedInputStream(pageSource.openPageStream(i), 1024);
                        // A repeated entry name, including a page called ComicInfo.xml, makes
                        // putNextEntry throw a ZipException whose message begins with "duplicate
                        // entry:".
                        zos.putNextEntry(new ZipEntry(fileName));

                        int bytes;
                        while ((bytes = in.read(b, 0, 1024)) != -1)
                            zos.write(b, 0, bytes);

                        in.close();

                        // Each report sends the previous percentage. With count 4, the second page
                        // reports 0, the third 25 and the fourth 50, and the 100 below follows the
                        // loop. Reports happen only when the integer percentage changes.
                        if ((accum * 100 / count) != loaded) {
                            if (callback != null) callback.onProgress(Math.min(100, loaded));
                            loaded = (accum * 100 / count);
                        }
                        accum++;
                    }
                    // written becomes true only after the zip stream closes, so an exception while
                    // the last bytes are flushed still triggers the cleanup below.
                    zos.close();
                    written = true;
                    source.close();
                    callback.onProgress(100);
                    return true;
                } else {
                    if (callback != null) callback.onErrorRes(R.string.error_storage_not_enough_space);
                }
            } catch (ZipException e) {
                e.printStackTrace();
                String message = e.getMessage();
                if (message != null && message.startsWith("duplicate entry:")) {
                    if (callback != null) callback.onErrorRes(R.string.edit_comic_save_error_duplicate_entry);
                    return false;
                }
                if (callback != null) callback.onError(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) callback.onErrorRes(R.string.error_storage_write);
            } finally {
                // Runs on every early return too, but deletes only when the target was actually
                // opened and not finished; the pre-check failures above return before out exists,
                // so nothing is deleted for them.
                if (out != null && !written) {
                    if (zos != null) try { zos.close(); } catch (Exception ignored) {}
                    try { out.close(); } catch (Exception ignored) {}
                    new File(outputPath).delete();
                }
            }
            return false;
        }

        @Override
        public final void onCancelled()
        {
            super.onCancelled();
            if (callback != null) callback.onCancel();
            // Removes the file the background work wrote when the task is cancelled; with no
            // target opened yet, outputPath is null and nothing is deleted.
            if (outputPath != null && new File(outputPath).exists()) {
                new File(outputPath).delete();
            }
        }

        @Override
        public final void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // Only a true result reaches onComplete; false results were already reported through
            // the error callbacks during the background work.
            if (isCancelled()) {
                if (callback != null) callback.onCancel();
                if (new File(outputPath).exists()) {
                    new File(outputPath).delete();
                }
                return;
            }
            if (callback != null && Boolean.TRUE.equals(result)) callback.onComplete(outputPath);
        }
    }

    /**
     * Same copy loop as ZipFileSaveTask, but it writes into a stream supplied by the caller, so
     * there are no directory, existence or space checks and no file path to clean up.
     */
    public static final class ZipExportTask extends AsyncTask<Boolean, Integer, Boolean>
    {
        public interface ZipExportCallback
        {
            public void onSizeKnown(long size);
            public void onProgress(int progress);
            public void onCancel();
            public void onErrorRes(int errorResStr);
            public void onError(String errorDesc);
            public void onComplete();
        }
        public final ComicReader pageSource;
        public OutputStream outputStream;
        public final Context appContext;

        public ZipExportCallback callback;


        @Override
        public final Boolean doInBackground(Boolean[] p1)
        {
            if (callback != null) callback.onSizeKnown(new File(pageSource.filePath).length());
            boolean written = false;
            try {
                // The caller's stream is wrapped without a buffer; this task takes ownership of it
                // and closes it on both success and failure.
                ZipOutputStream zos = new ZipOutputStream(outputStream);
                zos.setComment("Generated with KuroReader Pro for android");
                byte b[] = new byte[1024];

                final int count = pageSource.getPageCount();

                // comic info file add
                File file = new File(appContext.getFilesDir().getAbsolutePath(), "ComicInfo.xml");
                if (file.exists()) {
                    int bytes;
                    BufferedInputStream in;
                    in = new BufferedInputStream(new FileInputStream(file), 1024);
                    zos.putNextEntry(new ZipEntry("ComicInfo.xml"));
                    while ((bytes = in.read(b, 0, 1024)) != -1) {
                        zos.write(b, 0, bytes);
                    }
                    in.close();
                }

                final boolean keepDirectories = KuroReaderApp.getInstance().prefs.getBooleanPref("edit_keep_folder_structure",false);



                int loaded = 0, accum = 0;
                for (int i = 0; i < pageSource.getPageCount(); i++)
                {
                    // A cancel ends the loop early but still closes the stream and returns true,
                    // leaving a partial archive at the chosen destination.
                    if (isCancelled()) break;
                    String fileName = pageSource.getPageName(i);
                    if (!keepDirectories) {
                        if (fileName.contains("/")) {
                            fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                        }
                    }

                    BufferedInputStream in;
                    in = new BufferedInputStream(pageSource.openPageStream(i), 1024);
                    zos.putNextEntry(new ZipEntry(fileName));

                    int bytes;
                    while ((bytes = in.read(b, 0, 1024)) != -1)
                        zos.write(b, 0, bytes);

                    in.close();

                    // Same lagging percentage as the file task: each report carries the value
                    // computed on the previous step.
                    if ((accum * 100 / count) != loaded) {
                        if (callback != null) callback.onProgress(Math.min(100, loaded));
                        loaded = (accum * 100 / count);
                    }
                    accum++;
                }
                zos.close();
                // written is set only after both closes succeed; otherwise the finally block makes
                // one more attempt to close the caller's stream.
                if (outputStream != null) outputStream.close();
                written = true;
                callback.onProgress(100);
                return true;
            } catch (ZipException e) {
                e.printStackTrace();
                String message = e.getMessage();
                if (message != null && message.startsWith("duplicate entry:")) {
                    if (callback != null) callback.onErrorRes(R.string.edit_comic_save_error_duplicate_entry);
                    return false;
                }
                if (callback != null) callback.onError(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) callback.onErrorRes(R.string.error_storage_write);
            } finally {
                // Unlike the file task, nothing is deleted here, because only a stream is known,
                // not where it leads.
                if (!written && outputStream != null) try { outputStream.close(); } catch (Exception ignored) {}
            }
            return false;
        }

        public ZipExportTask(Context context, ComicReader reader, OutputStream outputStream) {
            appContext = context.getApplicationContext();
            pageSource = reader;
            this.outputStream = outputStream;
        }

        @Override
        public final void onCancelled()
        {
            super.onCancelled();
            if (callback != null) callback.onCancel();
        }

        @Override
        public final void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if (isCancelled()) {
                if (callback != null) callback.onCancel();
                return;
            }
            if (callback != null && Boolean.TRUE.equals(result)) callback.onComplete();
        }
    }

    /**
     * Spinner adapter for the age ratings: the first item is shown as a header row with an arrow,
     * and the rest as plain rows.
     */
    public static final class AgeRatingAdapter extends ArrayAdapter<String> {
        public final Context context;

        public AgeRatingAdapter(Context context, List<String> items) {
            super(context, android.R.layout.simple_spinner_dropdown_item, items);
            this.context = context;
        }

        @Override
        public final long getItemId(int p1) {
            // Uses the position as the id, so ids follow the order of the rating array.
            return p1;
        }

        @Override
        public final boolean isEnabled(int position) {
            return true;
        }

        @Override
        public final View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            // Position 0 always inflates the header layout and turns its arrow 180 degrees over
            // 200 ms each time the drop-down is built. isEnabled above returns true for every row,
            // so the header can be selected as well.
            if (position == 0) {
                view = (LayoutInflater.from(context).inflate(R.layout.status_spinner_header, parent, false));
                final TextView text = (TextView) view.findViewById(R.id.status_text);
                text.setText(getItem(position));

                ((ImageView)view.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
                view.findViewById(R.id.arrow_flat).animate().rotation(180).setDuration(200).start();
            } else {
                view = (LayoutInflater.from(context).inflate(R.layout.status_setter_spinner_item, parent, false));
                // Drop-down rows are inflated anew on every call; convertView is not reused here,
                // unlike in getView.
                String value = getItem(position) != null ? getItem(position) : "";
                if (getItem(position) != null) {

                    TextView text = (TextView) view.findViewById(R.id.status_text);
                    text.setText(value);

                }
            }

            return view;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The closed spinner reuses convertView when one is given, and inflates the item
            // layout only for the first use.
            if (convertView == null) {
                view = (LayoutInflater.from(context).inflate(R.layout.status_setter_spinner_item, parent, false));
            } else {
                view = convertView;
            }

            if (getItem(position) != null) {
                String value = getItem(position);
                TextView text = view.findViewById(R.id.status_text);
                text.setText(value);

                ImageView arrowIcon = view.findViewById(R.id.arrow_flat);
                arrowIcon.setImageResource(R.drawable.ic_flat_arrow_down);
            }

            return view;
        }
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_metadata);

	    backupCheckBox = findViewById(R.id.edit_comic_backup);
        resyncCheckBox = findViewById(R.id.edit_comic_resync_file);

        fileSaveSelector = findViewById(R.id.file_save_selector);
        // The selector reports changes to a SelectionChangeListener built with this activity and
        // the integer 2.
        fileSaveSelector.setOnSelectionChangeListener(new SelectionChangeListener(this, 2));
        // In minimal mode the first save option is hidden and the second is pre-checked, so the
        // user can only pick the second.
        if (KuroReaderApp.getInstance().isMinimalMode()) {
            fileSaveSelector.getItemAt(0).setVisibility(View.GONE);
            fileSaveSelector.getItemAt(1).setChecked(true);
        }

        ageRatingSpinner = findViewById(R.id.age_ratings);
        // Rating texts come from a string array resource, in their resource order.
        AgeRatingAdapter adp = new AgeRatingAdapter(this, Arrays.asList(this.getResources().getStringArray(R.array.age_ratings)));
        ageRatingSpinner.setAdapter(adp);

        Bundle bundle = this.getIntent().getExtras();
        // finish() does not end onCreate, so without extras the rest still runs with fileHeader
        // null; the null checks below guard its use.
        if (bundle != null) {
            fileHeader = bundle.getParcelable("file_header");
        } else {
            AlertToast.showToastText(this,R.drawable.ic_error_outline,this.getString(R.string.error_internal_app),this.getString(R.string.error_internal_file_name));
            this.finish();
        }

        if (fileHeader != null) ((TextView)findViewById(R.id.subtitle)).setText(fileHeader.name);
        if (fileHeader != null) ((TextInputEditText)findViewById(R.id.edit_comic_save_name)).setText(String.format("%s.cbz", fileHeader.name));

        OpenFileTask loadBookTaskLoad;
        // Loading starts here, before any listener is set; reader is filled in by that task, not
        // in this method.
        loadBookTaskLoad = new OpenFileTask(this);
        loadBookTaskLoad.execute(new Boolean[0]);

        // Four listener classes are each built with this activity and an integer, and the same
        // classes are reused with other integers for the second group of buttons.
        findViewById(R.id.save_button).setOnClickListener(new EditComicClickListener(this, 0));
        findViewById(R.id.review_btn).setOnClickListener(new ComicReviewClickListener(this, 0));
        findViewById(R.id.generate_cbz_button).setOnClickListener(new SaveClickListener(this, 0));
        findViewById(R.id.save_task_cancel_btn).setOnClickListener(new CancelTaskClickListener(this, 0));
        findViewById(R.id.edit_comic_language).setOnClickListener(new EditComicClickListener(this, 1));

        findViewById(R.id.btn_auto).setOnClickListener(new ComicReviewClickListener(this, 1));
        findViewById(R.id.btn_clear).setOnClickListener(new SaveClickListener(this, 1));
        findViewById(R.id.menu_button).setOnClickListener(new CancelTaskClickListener(this, 1));
        findViewById(R.id.btn_web).setOnClickListener(new EditComicClickListener(this, 2));
    }

    public static int findOrAddRatingIndex(MetadataEditActivity activity, String rating, String defValue) {
        // A null rating gives -1. Otherwise it looks up the id for the rating text and, when the
        // lookup returns -1, inserts a row of rating, default value and null and returns the new
        // id narrowed to int.
        return rating != null ? KuroReaderApp.getInstance().database.getSerieId(rating) == -1 ? (int)KuroReaderApp.getInstance().database.insertSerie(new String[] { rating, defValue, null }) : KuroReaderApp.getInstance().database.getSerieId(rating) : -1;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Any failure while closing is swallowed, including the exception thrown when reader was
        // never set.
        try {
            reader.close();
        } catch (Exception e) {}
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only request code 1231 with RESULT_OK is handled; a null result intent is ignored as
        // well.
        if (requestCode == 1231 && resultCode == Activity.RESULT_OK) {
            // The URI of the document chosen by the user is in the returned intent.
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                try {

                    View view = findViewById(R.id.finish_saving);

                    // The final radius is the view's diagonal; a 300 by 400 view gives sqrt(90000
                    // + 160000) = 500.
                    int cx = view.getWidth();
                    int cy = view.getHeight();

                    // get the final radius for the clipping circle
                    float finalRadius = (float) Math.sqrt(cx * cx + cy * cy);

                    float initialRadius = 0;

                    // create the animator for this view (the start radius is zero)
                    Animator anim = ViewAnimationUtils.createCircularReveal(
                            view,
                            view.getLeft() + view.getWidth()/2,
                            view.getTop() + view.getHeight()/2,
                            initialRadius,
                            finalRadius);

                    // make the view visible and start the animation
                    view.setVisibility(View.VISIBLE);
                    anim.start();

                    // The stream is opened only after the reveal has started; if opening fails,
                    // the exception is printed and no task is started.
                    OutputStream outputStream = this.getContentResolver().openOutputStream(uri);

                    ProgressBar progressBar = findViewById(R.id.save_task_progress);

                    // Stored in saveTask, so that while the export runs, onBackPressed sees a
                    // running task and ignores back.
                    saveTask = new ZipExportTask(this, reader, outputStream);
                    ((ZipExportTask)saveTask).callback = new SaveProgressCallback(this, progressBar, uri);
                    saveTask.execute(new Boolean[0]);

                } catch (Exception e) {e.printStackTrace();}
            }
        }
    }

    @Override
    public final void onBackPressed() {
        View saveDisplay = findViewById(R.id.save_display);
        View finishSaving = findViewById(R.id.finish_saving);
        // while saving, back is ignored; an open save panel is closed before leaving
        boolean taskRunning = saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING;
        // The panel counts as closed only when it is INVISIBLE; VISIBLE or GONE both lead to the
        // panel-closing branch.
        boolean closeActivity = !taskRunning && saveDisplay.getVisibility() == View.INVISIBLE;
        // With the panel open, back only collapses one layer per press: first the finish_saving
        // view if it is visible, otherwise the save panel itself.
        if (!taskRunning && !closeActivity) {
            if (finishSaving.getVisibility() == View.VISIBLE) {
                View myView = finishSaving;

                int cx = myView.getWidth();
                int cy = myView.getHeight();

// get the final radius for the clipping circle
                float finalRadius = (float) Math.sqrt(cx * cx + cy * cy);

// shrink the view to a zero radius circle and hide it at the end
                Animator anim = ViewAnimationUtils.createCircularReveal(myView, myView.getLeft() + myView.getWidth() / 2, myView.getTop() + myView.getHeight() / 2, finalRadius, 0);

                anim.addListener(new HideOnAnimationEndListener(myView));
                anim.start();
            } else {
                // The save panel collapses towards the centre of the save button, from a radius
                // equal to the panel's diagonal down to zero.
                Button myView = findViewById(R.id.save_button);
                View window = findViewById(R.id.save_display);

                int cx = window.getWidth();
                int cy = window.getHeight();

// get the final radius for the clipping circle
                float finalRadius = (float) Math.sqrt(cx * cx + cy * cy);

// shrink the save panel towards the save button and hide it at the end
                Animator anim = ViewAnimationUtils.createCircularReveal(window, myView.getLeft() + myView.getWidth() / 2, myView.getTop() + myView.getHeight() / 2, finalRadius, 0);

                anim.addListener(new HideOnAnimationEnd(window));
                anim.start();
            }
        }

        if (closeActivity) {
            boolean showDialog = false;

            // Only text fields are checked; the age-rating spinner and any non-text view fail the
            // instanceof test and never trigger the warning.
            for (MetadataFieldBinding binding : getMetadataFields()) {
                View field = binding.findView();
                if (field instanceof TextInputEditText && ((TextInputEditText) field).getText().toString().length() != 0) {
                    showDialog = true;
                    break;
                }
            }

            // The warning appears only when some text field has content and the user has not
            // turned off "edit_exit_unsaved_alert"; confirming finishes the activity and
            // cancelling just closes the dialog.
            if (showDialog && AlertDialogFragment.isShowAgain(this, "edit_exit_unsaved_alert")) {
                AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                dialog.setShowAgainKey("edit_exit_unsaved_alert");
                dialog.configure(R.string.edit_exit_confirm_title, 0, true, true, new AlertDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog2");
            } else {
                // With no text entered, or with the warning turned off, back closes the activity
                // at once.
                super.onBackPressed();
            }
        }
    }
}
