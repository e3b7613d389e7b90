/*
 * Dispatches on kind to one of the editor's save steps, startup continuation, cover placeholders,
 * ends of multi-select, the cover refresh, a LoadingDialog's work, closing the sync dialog and
 * showing a generated cover. Each kind casts target to its own type. Kinds without a case, such as
 * 0 to 3, 8, 9, 11, 17 and 18, reach the default branch and are treated as a CoverGenerateTask.
 * Kind 19 differs from the rest: it runs the work itself and reports success or failure through
 * the callback.
 */
package app.ui.listeners;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.PageViewHolder;
import app.dialogs.LoadingDialog;
import app.folders.SyncSetupDialog;
import app.library.ui.CollectionLoadTask;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.CoverEditTask;
import app.library.ui.LibraryFragment2;
import app.reader.actions.CoverGenerateTask;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import reader.ReaderFragment;

/**
 * One of the project's posted UI steps, chosen by kind (it replaces R8's merged lambda class
 * androidx.activity.d). The target must have the type that its kind casts to.
 */
public final class UiTaskRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public UiTaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // The SAF export reached 100%: only the archive has to be closed now.
                SaveProgressCallback callback = (SaveProgressCallback) target;
                ((TextView) callback.activity.findViewById(R.id.saving_status_text)).setText(R.string.edit_comic_save_finishing);
                return;
            }
            case 5: {
                // The new archive replaced the old file: the saved screen shows its path.
                SaveProgressCallback2 callback = (SaveProgressCallback2) target;
                MetadataEditActivity activity = callback.activity;
                // The inverse of UiRefreshRunnable kind 1: the saved screen shows, the saving
                // screen hides, and the path text comes from fileHeader.path.
                activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.save_screen_saving).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.save_task_saved_path)).setText(activity.fileHeader.path);
                ((TextView) activity.findViewById(R.id.save_screen_saving_text)).setText(R.string.edit_comic_save_saved);
                return;
            }
            case 6: {
                // The exported archive could not be renamed into place.
                SaveTaskCallback callback = (SaveTaskCallback) target;
                UiStepRunnable.showSaveError(callback.activity);
                return;
            }
            case 7: {
                // The library items are loaded: the main screen goes on as on a restore.
                StartupTask task = (StartupTask) target;
                // Same steps as UiRefreshRunnable kind 2, which handles the failed load.
                task.activity.app = KuroReaderApp.getInstance();
                task.activity.setupAuthentication();
                return;
            }
            case 10: {
                // A cover load started: the reused holder shows the placeholder meanwhile.
                ((PageViewHolder) target).coverImage.setImageResource(R.drawable.ic_launcher_inside);
                return;
            }
            case 12: {
                // The batch dialog is done: multi-select ends.
                ((ComicCategoryFragment) target).setActionMode(false);
                return;
            }
            case 13:
            // Kinds 13 and 15 share one body, ending multi-select on a LibraryFragment2.
            case 15: {
                ((LibraryFragment2) target).setActionMode(false);
                return;
            }
            case 14: {
                // The cover file was rewritten: the info page shows the new one.
                CoverEditTask task = (CoverEditTask) target;
                ImageView cover = task.fragment2.rootView.findViewById(R.id.comic_cover);
                // The whole file is decoded at full size on the calling thread. If the file cannot
                // be decoded, decodeFile returns null and the image view is cleared.
                cover.setImageBitmap(BitmapFactory.decodeFile(task.fragment2.comic.cover));
                return;
            }
            case 16: {
                ((CollectionLoadTask) target).fragment.setActionMode(false);
                return;
            }
            case 19: {
                // Runs the loading dialog's work off the UI thread; doWork holds the work.
                LoadingDialog.LoadingCallback callback = (LoadingDialog.LoadingCallback) target;
                try {
                    // onSuccess runs only when doWork returns normally. Any Exception from doWork
                    // or from onSuccess goes to onError, so a failure inside onSuccess also ends
                    // in onError.
                    callback.doWork();
                    callback.onSuccess();
                } catch (Exception e) {
                    // Only Exception is caught; an Error thrown by the work propagates out of run.
                    callback.onError(e);
                }
                return;
            }
            case 20: {
                // The sync finished: the progress dialog closes.
                ((SyncSetupDialog.SyncWorker) target).dialog.dismissAllowingStateLoss();
                return;
            }
            default: {
                // CoverGenerateTask: the splash shows the newly generated cover.
                CoverGenerateTask task = (CoverGenerateTask) target;
                // The action's fragment is cast to ReaderFragment, so this branch suits only an
                // action running in the reader. In the setup screen fragment is null, and the next
                // line would throw.
                ReaderFragment reader = (ReaderFragment) task.action.fragment;
                reader.loadComicCover(reader.currentComic, (ImageView) reader.activity.findViewById(R.id.splash_cover), false);
                return;
            }
        }
    }
}
