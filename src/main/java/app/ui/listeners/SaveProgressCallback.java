package app.ui.listeners;

import android.animation.Animator;
import android.net.Uri;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;

import br.com.telbetix.leitor_manga.R;

import saf.SafUriUtils;

/**
 * Receives zip export events for the document at uri. Cancel and both error paths delete the
 * partly written document, while success keeps it. All screen changes go through runOnUiThread.
 */
public final class SaveProgressCallback implements MetadataEditActivity.ZipExportTask.ZipExportCallback {

    public final MetadataEditActivity activity;
    public final ProgressBar progressBar;
    public final Uri uri;

    /**
     * Despite its name, this holds the total byte count passed to onSizeKnown.
     */
    public long revealFinishedView;

    public SaveProgressCallback(MetadataEditActivity activity, ProgressBar progressBar, Uri uri) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.uri = uri;
    }

    /*
     * Saving was cancelled - delete the file and hide the saving screen
     */
    @Override
    public void onCancel() {
        // Delete file
        if(SafUriUtils.documentExists(uri)) {
            SafUriUtils.deleteDocument(uri);
        }
        // Hide the saving screen with a shrinking circular reveal
        View view = activity.findViewById(R.id.finish_saving);
        int cx = view.getWidth();
        int cy = view.getHeight();
        // The radius is the full diagonal of the view, which is more than enough to cover it from
        // its centre. For example, a 300x400 view gives 500.
        float finalRadius = (float) Math.sqrt((cx * cx) + (cy * cy));
        Animator anim = ViewAnimationUtils.createCircularReveal(view,
                view.getLeft() + (view.getWidth() / 2), view.getTop() + (view.getHeight() / 2),
                finalRadius, 0);
        // The view is hidden only when the shrink ends; hiding it earlier would cut the animation
        // off.
        anim.addListener(new RevealEndListener(view));
        anim.start();
    }

    /*
     * Progress updates
     */
    @Override
    public void onProgress(int percent) {
        // The bar max is set to 100 in onSizeKnown, so percent maps straight onto it.
        progressBar.setProgress(percent);
        // Update the progress on the UI thread
        if(percent <= 100 && percent > 1) {
            activity.runOnUiThread(new ProgressUpdateTask(this, percent, 0));
        }
        // Saving reached the end
        if(percent == 100) {
            // At 100 this is posted after the progress update, so it runs after it.
            activity.runOnUiThread(new app.ui.listeners.UiTaskRunnable(this, 4));
        }
    }
    /*
     * Total size known
     */
    @Override
    public void onSizeKnown(long totalBytes) {
        // The total is stored before the UI is told the size is known.
        revealFinishedView = totalBytes;
        // Progress is reported in percent
        progressBar.setMax(100);
        activity.runOnUiThread(new app.ui.listeners.UiRefreshRunnable(this, 1));
    }
    /*
     * Error saving and we have an error id
     */
    @Override
    public void onErrorRes(int stringId) {
        // Delete file
        if(SafUriUtils.documentExists(uri)) {
            SafUriUtils.deleteDocument(uri);
        }
        // The file is removed before the error is shown, so a failed save leaves no partial
        // document.
        activity.runOnUiThread(new SaveStatusTask2(this, stringId, 0));
    }
    /*
     * General error saving
     */
    @Override
    public void onError(String reason) {
        // Delete file
        if(SafUriUtils.documentExists(uri)) {
            SafUriUtils.deleteDocument(uri);
        }
        // This is the same cleanup as onErrorRes, but it carries free text instead of a string
        // resource.
        activity.runOnUiThread(new DominantColorTask(this, reason, 0));
    }
    /*
     * On complete writing
     */
    @Override
    public void onComplete() {
        // Nothing is deleted on success, and uri is handed on for the saved screen.
        activity.runOnUiThread(new UiUpdateTask(this, uri, 0));
    }

}
