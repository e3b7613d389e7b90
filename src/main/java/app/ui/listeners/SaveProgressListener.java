/*
 * Receives progress from a zip save task on the metadata edit screen and turns it into UI updates.
 * Errors, progress steps and completion are posted to the UI thread as runnables keyed by action
 * code, while the bar value is set directly. A cancel hides the saving indicator with a shrinking
 * circular reveal.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;

import br.com.telbetix.leitor_manga.R;

public final class SaveProgressListener implements MetadataEditActivity.ZipFileSaveTask.ZipFileSaveCallback {

    public final MetadataEditActivity activity;
    public final ProgressBar progressBar;
    /**
     * Holds the total given to onSizeKnown; the bar's max is set to 100 no matter what that total
     * is.
     */
    public long startTime;

    public SaveProgressListener(MetadataEditActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onError(final String message) {
        activity.runOnUiThread(new SaveStatusRunnable(this, message, 0));
    }

    @Override
    public void onErrorRes(final int resId) {
        activity.runOnUiThread(new ProgressUpdateTask(this, resId, 1));
    }

    @Override
    public void onSizeKnown(long total) {
        startTime = total;
        progressBar.setMax(100);
        activity.runOnUiThread(new app.ui.listeners.PostedUiRunnable(this, 4));
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);

        // Progress of 1 or less only moves the bar. From 2 to 100 a step runnable is posted, and
        // exactly 100 also posts the finishing step, so 100 yields two posts in that order.
        if (progress <= 100 && progress > 1) {
            activity.runOnUiThread(new ActionRunnable(this, progress, 0));
        }

        if (progress == 100) {
            activity.runOnUiThread(new app.ui.listeners.UiStepRunnable(this, 3));
        }
    }

    @Override
    public void onComplete(String filePath) {
        activity.runOnUiThread(new SaveStatusRunnable(this, filePath, 1));
    }

    @Override
    public void onCancel() {
        View targetView = activity.findViewById(R.id.finish_saving);
        int bottom = targetView.getWidth();
        int height = targetView.getHeight();
        // The reveal starts at the view's full diagonal, more than enough to cover it from its
        // centre, and shrinks to 0. Example: a 300 by 400 view starts at radius 500.
        float hypotenuse = (float) Math.sqrt(height * height + bottom * bottom);
        int centerX = targetView.getLeft() + targetView.getWidth() / 2;
        int centerY = targetView.getTop() + targetView.getHeight() / 2;
        Animator animator = ViewAnimationUtils.createCircularReveal(targetView, centerX, centerY, hypotenuse, 0);
        animator.addListener(new AnimatorHideListener(targetView));
        animator.start();
    }
}
