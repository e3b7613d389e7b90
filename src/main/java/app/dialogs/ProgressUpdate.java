/*
 * Runnable that sets the owning FileActionDialog's progress indicator to the value captured when
 * it was built.
 */
package app.dialogs;

public final class ProgressUpdate implements Runnable {

    public final FileActionDialog owner;

    public final int progress;

    @Override
    public final void run() {
        owner.progressIndicator.setProgress(progress);
    }

    public ProgressUpdate(FileActionDialog owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }
}
