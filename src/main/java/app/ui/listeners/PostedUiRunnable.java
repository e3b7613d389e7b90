/*
 * One Runnable type that dispatches on kind to one of a dozen UI-thread steps: swapping save
 * screens, building the main screen, finishing the permission screen, opening the reader,
 * resetting cover placeholders, ending multi-select, updating the selection counter and listing
 * related comics. Each kind casts target to its own type, so a mismatched pair fails with
 * ClassCastException only when run executes. Kinds without a case, such as 0 to 3, 7, 8 and 12,
 * reach the default branch and are treated as a ReaderLoadListener.
 */
package app.ui.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import app.adapter.ComicOrCategoryViewHolder;
import app.adapter.ComicViewHolder;
import app.library.ui.CategoryLoadTask;
import app.library.ui.ComicInfoFragment;
import app.library.ui.ImportTask;
import app.library.ui.LibraryFragment;
import app.library.ui.LibraryFragment2;
import app.library.ui.PagerCallbackForwarder;
import app.library.ui.ReaderLoadListener;
import app.model.ComicBook;
import app.ui.list.RelatedComicsAdapter;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;

/**
 * One of the project's posted UI steps, chosen by kind (it replaces R8's merged lambda class
 * androidx.activity.g_2). The target must have the type that its kind casts to.
 */
public final class PostedUiRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public PostedUiRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // The size of the new archive is known: the saving screen replaces the saved one.
                SaveProgressListener listener = (SaveProgressListener) target;
                // The two screens exclude each other: in one step, one goes GONE and the other
                // VISIBLE.
                listener.activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.GONE);
                listener.activity.findViewById(R.id.save_screen_saving).setVisibility(View.VISIBLE);
                return;
            }
            case 5: {
                // The app was unlocked: the main screen is built.
                ((FlexMainActivity) target).initViews();
                return;
            }
            case 6: {
                // The storage mode is saved: the caller may go on.
                PermissionManagerActivity activity = (PermissionManagerActivity) target;
                // The flag is written before finishing, so the caller that receives RESULT_OK
                // already finds storage_mode_defined set.
                KuroReaderApp.getInstance().prefs.setBooleanPref("storage_mode_defined", true);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            }
            case 9: {
                // The cover is on screen: the reader is opened.
                ((ViewerCoverLoadCallback) target).viewer.loadReader();
                return;
            }
            case 10: {
                ((ComicViewHolder) target).coverImage.setImageResource(R.drawable.ic_launcher_inside);
                return;
            }
            case 11: {
                ((ComicOrCategoryViewHolder) target).coverImage.setImageResource(R.drawable.ic_launcher_inside);
                return;
            }
            case 13: {
                ((CategoryLoadTask) target).fragment.setActionMode(false);
                return;
            }
            case 14: {
                // The selection changed: the counter reads "selected/total" and the batch actions
                // are enabled only while something is selected.
                LibraryFragment2 fragment = (LibraryFragment2) target;
                // The adapter's selected items are counted against selectedComics. For example, 3
                // out of 12 reads "3/12" and enables the four batch buttons; 0 reads "0/12" and
                // disables all four.
                int selected = fragment.comicAdapter.selectedItems.size();
                ((TextView) fragment.rootView.findViewById(R.id.selectionText)).setText(
                        String.format(Locale.getDefault(), "%d/%d", selected, fragment.selectedComics.size()));
                fragment.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(selected != 0);
                fragment.rootView.findViewById(R.id.menu_favorite_action_mode).setEnabled(selected != 0);
                fragment.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(selected != 0);
                fragment.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(selected != 0);
                return;
            }
            case 15: {
                ((ImportTask) target).fragment2.setActionMode(false);
                return;
            }
            case 16: {
                // Other comics of the same series are listed under the details.
                ComicInfoFragment fragment = (ComicInfoFragment) target;
                KuroReaderApp app = KuroReaderApp.getInstance();
                // Items are loaded first, so the scan below sees the whole library rather than an
                // empty or partial list.
                app.ensureItemsLoaded();
                // comicList is cleared first, so running this step again does not list the same
                // comics twice.
                fragment.comicList.clear();
                for (ComicBook comic : app.getItemsCopy()) {
                    // Keeps comics with the same serieId except the shown comic itself. For
                    // example, a series of four volumes lists the other three.
                    if (comic.serieId == fragment.comic.serieId && comic.id != fragment.comic.id) {
                        fragment.comicList.add(comic);
                    }
                }
                if (fragment.comicList.isEmpty()) {
                    // With no other volumes the whole related section is hidden, and no layout
                    // manager or adapter is set.
                    fragment.rootView.findViewById(R.id.comic_serie_related).setVisibility(View.GONE);
                    return;
                }
                RecyclerView list = fragment.rootView.findViewById(R.id.comic_serie_related_list);
                // A horizontal, non-reversed LinearLayoutManager lays the related covers out in a
                // single row.
                list.setLayoutManager(new LinearLayoutManager(fragment.getContext(), RecyclerView.HORIZONTAL, false));
                RelatedComicsAdapter adapter = new RelatedComicsAdapter(fragment.comicList, fragment.getContext());
                // The adapter's listener wraps this fragment, so item callbacks reach it through
                // PagerCallbackForwarder.
                adapter.listener = new PagerCallbackForwarder(fragment);
                list.setAdapter(adapter);
                return;
            }
            case 17: {
                // The batch status dialog closed (RefreshListener 3): multi-select ends.
                ((LibraryFragment) target).setActionMode(false);
                return;
            }
            default: {
                // The reader was already shown before (restored state): the splash just goes.
                ReaderLoadListener listener = (ReaderLoadListener) target;
                // The splash is reached through the listener's task, then its reader, then the
                // reader's activity.
                listener.task.reader.activity.findViewById(R.id.comic_splash).setVisibility(View.GONE);
                return;
            }
        }
    }
}
