/*
 * Dispatches on kind to one of several UI refreshes: swapping save screens, continuing startup,
 * hiding splash progress, starting the control-hide thread, reapplying double pages, redrawing
 * categories, closing the loading dialog or hiding a tooltip. Kinds without a case, such as 0 and
 * 3 to 6, reach the default branch and are treated as a TooltipController.
 */
package app.ui.listeners;

import android.view.View;

import app.dialogs.LoadingDialog;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.PollingTask;
import app.library.ui.ReaderLoadListener;
import app.ui.TooltipController;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import reader.ReaderFragment;

/**
 * One of the project's posted UI refreshes, chosen by kind (it replaces R8's merged lambda class
 * androidx.emoji2.text.l_2). The target must have the type that its kind casts to.
 */
public final class UiRefreshRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public UiRefreshRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // The export size is known: the saving screen replaces the saved one.
                SaveProgressCallback callback = (SaveProgressCallback) target;
                callback.activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.GONE);
                callback.activity.findViewById(R.id.save_screen_saving).setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                // Loading the library items failed; the main screen goes on all the same.
                StartupTask task = (StartupTask) target;
                // The same two steps as UiTaskRunnable kind 7, so startup continues into
                // setupAuthentication whether the item load succeeded or failed.
                task.activity.app = KuroReaderApp.getInstance();
                task.activity.setupAuthentication();
                return;
            }
            case 7: {
                // The comic is open: the download progress of the splash is no longer needed.
                ReaderLoadListener listener = (ReaderLoadListener) target;
                // Both the progress bar and its text are hidden, while the splash itself stays.
                listener.task.reader.activity.findViewById(R.id.splash_task_progress).setVisibility(View.GONE);
                listener.task.reader.activity.findViewById(R.id.splash_task_text).setVisibility(View.GONE);
                return;
            }
            case 8: {
                // The reader is set up: the controls hide after controlsHideDelay.
                new Thread(new PollingTask((ReaderFragment) target, 0)).start();
                return;
            }
            case 9: {
                // The page map is built: double pages are applied again with it.
                ReaderFragment reader = (ReaderFragment) target;
                reader.pageMapStarted = false;
                int pageMode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
                // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
                boolean landscape = reader.getResources().getConfiguration().orientation == 2;
                // Double pages apply only in modes 3 and 4, and, while the landscape-only
                // preference is on, only in landscape. Mode 4 in portrait with the preference on
                // gives false. Mode 3 with it off gives true in any orientation. Only mode 4
                // passes true as the second argument.
                boolean enable = (pageMode == 3 || pageMode == 4)
                        && (!KuroReaderApp.getInstance().prefs.isDoublePageLandscape() || landscape);
                // The field gets the same value that setDoublePage receives, so the stored flag
                // and the layout agree.
                reader.doublePage = enable;
                reader.setDoublePage(enable, pageMode == 4);
                return;
            }
            case 10: {
                // Favourites changed: the category list is redrawn.
                ((ComicCategoryFragment) target).adapter.notifyDataSetChanged();
                return;
            }
            case 11: {
                // The loading dialog's work is done: the dialog closes.
                ((LoadingDialog.LoadingCallback) target).fragment.dismiss();
                return;
            }
            default: {
                // TooltipController's hide timer ran out.
                ((TooltipController) target).hide();
                return;
            }
        }
    }
}
