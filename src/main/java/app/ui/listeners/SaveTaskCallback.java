/*
 * Receives progress and outcome events from a metadata save that exports a comic to a new archive,
 * and updates the edit screen in response. On completion it renames the original document to a
 * .bak backup and renames the exported archive into the original's place with a .cbz extension. It
 * then optionally deletes the backup and optionally refreshes the comic's library record from the
 * new file and ComicInfo.xml. UI changes are posted with runOnUiThread as small runnables keyed by
 * step codes, and failed or cancelled saves delete the partly written target document.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.net.Uri;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;

import app.metadata.ComicMetadata;
import app.model.ComicBook;
import app.model.FileNameParser;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import saf.SafUriUtils;

import java.io.File;
import java.io.FileInputStream;

public final class SaveTaskCallback implements MetadataEditActivity.ZipExportTask.ZipExportCallback {
    public final MetadataEditActivity activity;
    public final ProgressBar progressBar;
    public final Uri targetUri;
    public final ComicBook comicInfo;
    /**
     * Size reported by onSizeKnown before progress starts.
     */
    public long totalBytes;

    @Override
    public final void onComplete() {
        // A cancelled save leaves the files as they are; onCancel does the cleanup.
        if(activity.saveTask.isCancelled()) { return; }
        try {
            // Computed before any rename from the path plus .bak; for example, .../Book.cbr gives
            // .../Book.cbr.bak. It is needed later to delete or restore the renamed original.
            Uri backupUri = SafUriUtils.toDocumentUri(String.format("%s.bak", activity.fileHeader.path));
            Runnable task;
            // Keep the original file as a backup, then move the exported archive into its place
            if(SafUriUtils.renameDocument(SafUriUtils.toDocumentUri(activity.fileHeader.path), activity.fileHeader.name + ".bak")) {
                String originalPath = activity.fileHeader.path;
                // A path not ending in .cbz gets its last extension replaced; for example,
                // Book.v1.cbr becomes Book.v1.cbz.
                if (!activity.fileHeader.path.endsWith(".cbz"))
                    activity.fileHeader.path = activity.fileHeader.path.substring(0, activity.fileHeader.path.lastIndexOf('.')) + ".cbz";
                // The export is renamed to the last segment of the new path, so it takes the
                // original's name with the .cbz extension.
                if (SafUriUtils.renameDocument(targetUri, Utils.getLastPathSegment(activity.fileHeader.path))) {
                    // The backup is kept only when the user ticked the backup option.
                    if (!activity.backupCheckBox.isChecked()) SafUriUtils.deleteDocument(backupUri);
                    if (activity.resyncCheckBox.isChecked()) {
                        if (comicInfo != null) {
                            // The page count comes from the reader, and the record update below
                            // runs only when that count is nonzero.
                            comicInfo.numPages = activity.reader.getPageCount();
                            // The tag XML is read from ComicInfo.xml in app-private files. If
                            // reading throws, the catch block posts the error step instead of the
                            // saved screen.
                            comicInfo.xml = Utils.readStreamToString(new FileInputStream(new File(activity.getFilesDir().getAbsolutePath(), "ComicInfo.xml")));
                            if (comicInfo.numPages != 0) {
                                File file = new File(activity.fileHeader.path);
                                FileNameParser fileNameParser = FileNameParser.parse(file.getName());
                                comicInfo.compiledName = fileNameParser.title;
                                // A file name with no parsable title falls back to the parent
                                // folder's name; for example, Series/001.cbz can get Series.
                                if (comicInfo.compiledName.length() == 0 && file.getParentFile() != null)
                                    comicInfo.compiledName = file.getParentFile().getName();
                                comicInfo.author = fileNameParser.group;
                                comicInfo.filepath = file.getParent();
                                comicInfo.filename = file.getName();
                                comicInfo.type = "cbz";
                                comicInfo.fileSize = file.length();
                                comicInfo.year = fileNameParser.year;
                                comicInfo.chapter = fileNameParser.chapter;
                                if (fileNameParser.volume != null)
                                    comicInfo.volume = fileNameParser.volume.length() == 1 ? "0" + fileNameParser.volume : fileNameParser.volume;
                                if (comicInfo.xml != null)
                                    comicInfo.readState = new ComicMetadata(comicInfo.xml);
                                // The series name from the tags is preferred over the parsed title
                                // when finding or adding the series index.
                                comicInfo.serieId = MetadataEditActivity.findOrAddRatingIndex(activity, comicInfo.readState.getSeries() != null ? comicInfo.readState.getSeries() : fileNameParser.title, comicInfo.cover);
                                // The database row and the app's in-memory item are both updated
                                // from the same object.
                                KuroReaderApp.getInstance().database.updateComic(comicInfo);
                                KuroReaderApp.getInstance().updateItem(comicInfo);
                            }
                        }
                    }
                    // Step 1 shows the saved screen with the new path.
                    task = new StepRunnable(this, 1);
                } else {
                    // Put the original file back under its own name
                    SafUriUtils.renameDocument(backupUri, activity.fileHeader.name);
                    activity.fileHeader.path = originalPath;
                    // The path is restored as well, so later UI uses the original name, and step 6
                    // runs instead of the saved screen.
                    task = new app.ui.listeners.UiTaskRunnable(this, 6);
                }
            } else {
                // The original could not be renamed, so nothing was moved.
                task = new OtherSaveStatusTask(this, 1);
            }
            activity.runOnUiThread(task);
        } catch (Exception e) {
            activity.runOnUiThread(new app.ui.listeners.UiStepRunnable(this, 5));
        }
    }

    public SaveTaskCallback(MetadataEditActivity activity, ProgressBar progressBar, Uri targetUri, ComicBook comicInfo) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.targetUri = targetUri;
        this.comicInfo = comicInfo;
    }

    @Override
    public final void onCancel() {
        // The partial export is deleted, then the finish_saving view is hidden by a circular
        // reveal that shrinks to zero.
        if(SafUriUtils.documentExists(targetUri)) { SafUriUtils.deleteDocument(targetUri);  }
        final View finishSaving = activity.findViewById(R.id.finish_saving);
        final int centerX = (finishSaving.getWidth() / 2) + finishSaving.getLeft();
        final int centerY = (finishSaving.getHeight() / 2) + finishSaving.getTop();
        // The starting radius is the view's diagonal, enough to cover the view from its centre;
        // for example, 300 by 400 gives 500.
        final float initialRadius = (float)Math.sqrt(finishSaving.getHeight() * finishSaving.getHeight() + finishSaving.getWidth() * finishSaving.getWidth());
        final Animator anim = ViewAnimationUtils.createCircularReveal(finishSaving, centerX, centerY, initialRadius, 0);
        anim.addListener(new HideOnEndListener(finishSaving));
        anim.start();
    }

    @Override
    public final void onProgress(int progress) {
        progressBar.setProgress(progress);
        // Values from 2 to 100 post a progress update, and 100 also posts the completion status
        // task.
        if(progress <= 100 && progress > 1) activity.runOnUiThread(new ProgressUpdateTask(this, progress, 3));
        if(progress == 100) activity.runOnUiThread(new OtherSaveStatusTask(this, 0));
    }

    @Override
    public final void onSizeKnown(long size) {
        totalBytes = size;
        // The maximum is 100 because onProgress treats 100 as done, so progress arrives as a
        // percentage rather than bytes.
        progressBar.setMax(100);
        // Step 0 swaps the saved screen for the saving screen.
        activity.runOnUiThread(new StepRunnable(this, 0));
    }

    @Override
    public final void onErrorRes(int error) {
        // Both error paths remove any partial export before showing their message.
        if(SafUriUtils.documentExists(targetUri)) SafUriUtils.deleteDocument(targetUri);
        activity.runOnUiThread(new SaveStatusTask2(this, error, 2));
    }

    @Override
    public final void onError(String error) {
        if(SafUriUtils.documentExists(targetUri)) SafUriUtils.deleteDocument(targetUri);
        activity.runOnUiThread(new DominantColorTask(this, error, 1));
    }
}
