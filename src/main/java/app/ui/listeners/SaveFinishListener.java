/*
 * Starts saving the edited comic when the user confirms the dialog; cancel and dismiss do nothing.
 * On confirm it reveals the finish_saving overlay with a circular animation. Then it writes a
 * temporary CBZ beside the original: through document URIs with ZipExportTask and SaveTaskCallback
 * when isMinimalMode() is true, or through a plain File with ZipFileSaveTask and
 * SaveProgressCallback2 otherwise. In both paths the task is stored in the activity's saveTask and
 * gets its callback before execute, so it can report progress from the start.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.net.Uri;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;

import app.documentfile.DocumentFile;
import app.documentfile.TreeDocumentFile;
import app.model.ComicBook;
import app.ui.AlertDialogFragment;
import app.ui.AlertToast;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import saf.SafUriUtils;

import java.io.File;
import java.io.OutputStream;

public final class SaveFinishListener implements AlertDialogFragment.DialogCallback {
    public final MetadataEditActivity activity;

    public SaveFinishListener(MetadataEditActivity metadataEditActivity) {
        this.activity = metadataEditActivity;
    }

    @Override // app.ui.AlertDialogFragment.DialogCallback
    public final void onCancel() {
    }

    @Override // app.ui.AlertDialogFragment.DialogCallback
    public final void onConfirm() {
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                View findViewById = SaveFinishListener.this.activity.findViewById(R.id.finish_saving);
                int width = findViewById.getWidth();
                int height = findViewById.getHeight();
                // The radius is the view's diagonal, so a 300x400 view gives 500, which is larger
                // than any distance from the center to a corner.
                float sqrt = (float) Math.sqrt((width * width) + (height * height));
                int left = findViewById.getLeft() + (findViewById.getWidth() / 2);
                Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(findViewById, left, findViewById.getTop() + (findViewById.getHeight() / 2), 0.0f, sqrt);
                // The view is made visible before the animator starts, so the reveal is seen as it
                // plays.
                findViewById.setVisibility(View.VISIBLE);
                createCircularReveal.start();
                if (KuroReaderApp.getInstance().isMinimalMode()) {
                    MetadataEditActivity metadataEditActivity = SaveFinishListener.this.activity;
                    ProgressBar progressBar = (ProgressBar) metadataEditActivity.findViewById(R.id.save_task_progress);
                    // The temporary document is addressed by the string "<parent of
                    // original>/<tempFileName>", which is turned into a document URI.
                    Uri uri = SafUriUtils.toDocumentUri(String.format("%s/%s", Utils.getParentPath(metadataEditActivity.fileHeader.path), metadataEditActivity.tempFileName));
                    // A temporary document left over from an earlier save is removed before a new
                    // one is created under the same name.
                    if (SafUriUtils.documentExists(uri)) {
                        SafUriUtils.deleteDocument(uri);
                    }
                    ComicBook comicBook = KuroReaderApp.getInstance().database.getComicByPath(metadataEditActivity.fileHeader.path);
                    OutputStream outputStream;
                    try {
                        // If creating the file, casting it to TreeDocumentFile or opening its
                        // stream throws, the catch shows a toast and hides the overlay. It then
                        // returns without starting any save task.
                        DocumentFile documentFile = DocumentFile.fromTreeUri(metadataEditActivity, SafUriUtils.toChildUri(Utils.getParentPath(metadataEditActivity.fileHeader.path))).createFile("application/x-cbz", metadataEditActivity.tempFileName);
                        outputStream = metadataEditActivity.getContentResolver().openOutputStream(((TreeDocumentFile) documentFile).uri);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        AlertToast.showToastText(metadataEditActivity, R.drawable.ic_save_warning, metadataEditActivity.getString(R.string.edit_comic_save_error), null);
                        metadataEditActivity.findViewById(R.id.finish_saving).setVisibility(View.INVISIBLE);
                        return;
                    }
                    // The export task writes to the stream opened here instead of to a path. The
                    // callback receives the temporary URI and the database entry for the original
                    // path.
                    MetadataEditActivity.ZipExportTask zipExportTask = new MetadataEditActivity.ZipExportTask(metadataEditActivity, metadataEditActivity.reader, outputStream);
                    metadataEditActivity.saveTask = zipExportTask;
                    zipExportTask.callback = new SaveTaskCallback(
                            metadataEditActivity,
                            progressBar,
                            uri,
                            comicBook
                    );
                    // The empty Boolean array means the task receives no parameters.
                    zipExportTask.execute(new Boolean[0]);
                    return;
                }
                MetadataEditActivity metadataEditActivity2 = SaveFinishListener.this.activity;
                ProgressBar progressBar2 = (ProgressBar) metadataEditActivity2.findViewById(R.id.save_task_progress);
                File parentFile = new File(metadataEditActivity2.fileHeader.path).getParentFile();
                // The temporary file is a sibling of the original in the same folder, and any old
                // copy is deleted first.
                File file = new File(parentFile, metadataEditActivity2.tempFileName);
                if (file.exists()) {
                    file.delete();
                }
                ComicBook comicBook2 = KuroReaderApp.getInstance().database.getComicByPath(metadataEditActivity2.fileHeader.path);
                // Unlike the export task, this task gets the temporary name and folder path and
                // opens its own output.
                MetadataEditActivity.ZipFileSaveTask zipFileSaveTask = new MetadataEditActivity.ZipFileSaveTask(metadataEditActivity2, metadataEditActivity2.reader, metadataEditActivity2.tempFileName, parentFile.getAbsolutePath());
                metadataEditActivity2.saveTask = zipFileSaveTask;
                zipFileSaveTask.callback = new SaveProgressCallback2(
                        metadataEditActivity2,
                        progressBar2,
                        file,
                        comicBook2
                );
                zipFileSaveTask.execute(new Boolean[0]);
            }
        });
    }

    @Override // app.ui.AlertDialogFragment.DialogCallback
    public final void onDismiss() {
    }
}
