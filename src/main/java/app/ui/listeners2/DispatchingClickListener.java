/*
 * Routes taps from several screens to one of ten actions, picked by the int kind fixed at
 * construction. The chosen action casts target and arg to the types it needs, so a listener built
 * with the wrong pair throws ClassCastException on its first click. The actions work on objects
 * owned by those screens: fragments, adapters, dialogs and the app-wide KuroReaderApp instance,
 * whose preferences and pending comic list several actions write. Only the fields set in the
 * constructor are kept between clicks.
 */
package app.ui.listeners2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ComicViewHolder;
import app.adapter.ReaderPageViewHolder;
import app.dialogs.PagesPreviewSheet;
import app.folders.FolderEntry;
import app.folders.SyncSetupDialog;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.ComicInfoFragment;
import app.library.ui.LibraryFragment;
import app.library.ui.LibraryFragment2;
import reader.ReaderFragment;
import app.model.ComicBook;
import app.reader.ReaderMode;
import thumbnails.ThumbnailConfig;
import tables.ErrorCodeTables;
import app.ui.list.LibraryAdapter3;
import app.ui.list.ThumbnailAdapter;
import app.util.StoragePaths;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorListener;
import br.com.telbetix.leitor_manga.views.widget.FolderSelectorView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Click listener shared by several screens; {@code kind} selects the action
 * that runs on {@code target} with {@code arg}.
 */
public final class DispatchingClickListener implements View.OnClickListener {
    /**
     * Values 0 to 9 select a fixed action. Any other value does nothing.
     */
    public final int kind;
    /**
     * The object the action acts on; its runtime type must match the cast in the case chosen by
     * kind.
     */
    public final Object target;
    /**
     * The extra value for the action, cast per case: a folder, a storage list, a button, a comic,
     * a URL string, a page holder, a view or a context.
     */
    public final Object arg;

    /**
     * Parameters come in the order target, arg, kind, which differs from the field order above.
     */
    public DispatchingClickListener(Object t, Object a, int k) {
        this.kind = k;
        this.target = t;
        this.arg = a;
    }

    @Override
    public final void onClick(View v) {
       // Every viewer launch here, in cases 3 and 5, passes this same library mode as the "mode"
       // extra.
       ReaderMode readerMode1 = ReaderMode.MODE_LIBRARY;
       int k = kind;
       // Only case 2 changes these two values; while the position stays 0, no delayed scroll is
       // posted.
       int firstVisibleItemPosition = 0;
       int newSpanCount = 1;
       switch (k) {
           case 0: {
                    // Asks the adapter's activity for access to the folder's path, passing false
                    // as the second argument.
                    SAFMigrationAndroid11Activity.FolderAdapter adapterSelf = (SAFMigrationAndroid11Activity.FolderAdapter) this.target;
                    FolderEntry folder = (FolderEntry) this.arg;
                    adapterSelf.activity.requestFolderAccess(folder.path, false);
           }
               break;
           case 1: {
                    AdvancedFilePicker.FilePickerDialog dialog = (AdvancedFilePicker.FilePickerDialog) this.target;
                    List storageList = (List) this.arg;
                    int requestIndex = AdvancedFilePicker.FilePickerDialog.REQUEST_INDEX;
                    // Opens index 1 of the list, so the list needs at least two entries, or get
                    // throws IndexOutOfBoundsException.
                    dialog.navigateTo(new File(((StoragePaths.StorageVolumeInfo) storageList.get(1)).path));
           }
               break;
           case 2: {
                    ComicCategoryFragment fragment1 = (ComicCategoryFragment) this.target;
                    CircleButton btnChangeListMode = (CircleButton) this.arg;
                    GridLayoutManager layoutManager;
                    // Cycles listMode 2 → 1 → 3 → 2. Each branch sets the icon, stores the new
                    // mode and changes the span count only for a GridLayoutManager. With any other
                    // mode nothing changes, but the adapter is still reattached below.
                    if (fragment1.listMode == 2) {
            
                        btnChangeListMode.setIcon(R.drawable.ic_view_grid_expanded_outline);
                        fragment1.listMode = 1;
            
                        // save new value
                        KuroReaderApp.getInstance().prefs.setIntPref("library_list_mode", ErrorCodeTables.ordinal(fragment1.listMode));
            
                        if (fragment1.comicList != null) {
                            // apply new value to recycler
                            RecyclerView.LayoutManager layoutManager2 = fragment1.comicList.getLayoutManager();
                            if (layoutManager2 instanceof GridLayoutManager) {
                                layoutManager = (GridLayoutManager) layoutManager2;
                                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                // Mode 1 takes its column count from columnsForMode instead of a
                                // fixed value.
                                newSpanCount = fragment1.columnsForMode(fragment1.listMode);
                                layoutManager.setSpanCount(newSpanCount);
                            }
                        }
                    } else if (fragment1.listMode == 1) {
                        btnChangeListMode.setIcon(R.drawable.ic_view_list_outline);
                        fragment1.listMode = 3;
                        // save new value
                        KuroReaderApp.getInstance().prefs.setIntPref("library_list_mode", ErrorCodeTables.ordinal(fragment1.listMode));
            
                        if (fragment1.comicList != null) {
                            // apply new value to recycler
                            RecyclerView.LayoutManager layoutManager2 = fragment1.comicList.getLayoutManager();
                            if (layoutManager2 instanceof GridLayoutManager) {
                                layoutManager = (GridLayoutManager) layoutManager2;
                                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                // Mode 3 uses one span, so the grid shows one item per row.
                                newSpanCount = 1;
                                layoutManager.setSpanCount(newSpanCount);
                            }
                        }
            
                    } else if (fragment1.listMode == 3) {
            
                        btnChangeListMode.setIcon(R.drawable.ic_view_grid_outline);
                        fragment1.listMode = 2;
            
                        // save new value
                        KuroReaderApp.getInstance().prefs.setIntPref("library_list_mode", ErrorCodeTables.ordinal(fragment1.listMode));
            
                        if (fragment1.comicList != null) {
                            // apply new value to recycler
                            RecyclerView.LayoutManager layoutManager2 = fragment1.comicList.getLayoutManager();
                            if (layoutManager2 instanceof GridLayoutManager) {
                                layoutManager = (GridLayoutManager) layoutManager2;
                                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                // Mode 2 goes back to the fragment's default column count.
                                newSpanCount = fragment1.getDefaultColumnCount();
                                layoutManager.setSpanCount(newSpanCount);
                            }
                        }
                    }
            
            
                    if (fragment1.comicList != null) {
                        // The adapter is set again after the span change; the first visible
                        // position taken before the change is scrolled back to below.
                        fragment1.comicList.setAdapter(fragment1.adapter);
            
                    }
            
                    // Position 0 needs no restore. For example, if item 12 was first visible, a
                    // runnable is posted that scrolls back to 12.
                    if (firstVisibleItemPosition > 0) {
                        Handler handler = new Handler();
                        // The scroll is posted on a new Handler with a 2 ms delay, so it runs
                        // after this click returns and not inside it.
                        handler.postDelayed(new ComicCategoryFragment.ScrollToPositionRunnable(fragment1, firstVisibleItemPosition), 2);
                    }
           }
               break;
           case 3: {
                    LibraryFragment2 fragment1 = (LibraryFragment2) this.target;
                    ComicBook comic = (ComicBook) this.arg;
                    // indexOf returns -1 when the comic is not in selectedComics, and the calls
                    // below then run with -1. Any exception during the transition setup is
                    // swallowed so the viewer still opens.
                    int position = fragment1.selectedComics.indexOf(comic);
            
            
                    try {
            
                        // When the clicked item has no bound holder, it is scrolled into place so
                        // the transition callback can find it.
                        if (fragment1.comicList.findViewHolderForAdapterPosition(position) == null) {
                            fragment1.comicList.getLayoutManager().scrollToPosition(position);
                        }
                        // The callback gets the clicked position and is set as the main activity's
                        // exit shared-element callback; a null activity then makes requireNonNull
                        // throw, which the catch below swallows.
                        LibraryFragment2.CoverTransitCallback mCallback = new LibraryFragment2.CoverTransitCallback(fragment1, position);
                        ActivityCompat.setExitSharedElementCallback(fragment1.mainActivity, mCallback);
            
                        FlexMainActivity activity = fragment1.mainActivity;
                        Objects.requireNonNull(activity);
                    } catch (Exception ignored) {
                    }
            
                    // The intent carries the mode, the comic itself, its cover and a title
                    // formatted by Utils.formatVolumeTitle.
                    Intent intent = new Intent(fragment1.context, ViewerActivity.class);
                    intent.putExtra("mode", readerMode1);
            
                    // The folder's whole comic list is handed to the app before the viewer
                    // starts, not only the clicked comic.
                    KuroReaderApp.getInstance().setPendingItems(fragment1.selectedComics);
            
                    intent.putExtra("comic_data", comic);
                    intent.putExtra("cover", comic.cover);
                    intent.putExtra("title", Utils.formatVolumeTitle(comic));

                    try {
                        RecyclerView.ViewHolder holder = fragment1.comicList
                                                    .findViewHolderForAdapterPosition(position);
                        Pair<View, String> indexPair = null;
            
                        // Only a ComicViewHolder supplies a shared element. Otherwise indexPair
                        // stays null and makeSceneTransitionAnimation receives null.
                        if (holder instanceof ComicViewHolder) {
                            ImageView coverView = ((ComicViewHolder) holder).coverImage;
                            indexPair = new Pair<>(coverView, "cover_transit");
                        }
            
                        // Any exception while building the transition options falls through to the
                        // catch, which starts the same intent without them.
                        fragment1.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment1.mainActivity, indexPair).toBundle());
            
                    } catch (Exception e) {
                        fragment1.startActivity(intent, null);
                    }
            
           }
               break;
           case 4: {
                    ComicInfoFragment fragment2 = (ComicInfoFragment) this.target;
                    // arg must be a String, or the cast throws before the intent is built.
                    String url = (String) this.arg;
            
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Uri.parse does not check url. If no activity handles ACTION_VIEW,
                    // startActivity throws ActivityNotFoundException, which is caught and
                    // printed.
                    i.setData(Uri.parse(url));
                    try {
                        fragment2.startActivity(i, null);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
           }
               break;
           case 5: {
                LibraryFragment fragment2 = (LibraryFragment) this.target;
                    ComicBook comic = (ComicBook) this.arg;
            
                    try {
            
                        // Unlike case 3, no scroll is done and the callback gets only the
                        // fragment, not a position.
                        app.library.ui.CoverImageCallback mCallback = new app.library.ui.CoverImageCallback(fragment2);
                        ActivityCompat.setExitSharedElementCallback(fragment2.activity, mCallback);
            
            
                        Intent intent = new Intent(fragment2.activity, ViewerActivity.class);
                        intent.putExtra("mode", readerMode1);
            
                        intent.putExtra("comic_data", comic);
                        intent.putExtra("cover", comic.cover);
                        intent.putExtra("title", Utils.formatVolumeTitle(comic));
            
                         
                        // In library mode 1 the pending list is the adapter's own comic list,
                        // which needs the adapter to be a LibraryAdapter3; in any other mode it is
                        // the copy from getItemsCopy.
                        if (fragment2.libraryMode == 1) {
                            KuroReaderApp.getInstance().setPendingItems(((LibraryAdapter3) fragment2.adapter).comics);
                        } else {
                            KuroReaderApp.getInstance().setPendingItems(KuroReaderApp.getInstance().getItemsCopy());
                        }
            
                        // The shared element is the view with id coverImageView in the fragment's
                        // root view, looked up in the same way whichever comic was clicked.
                        View coverImageView =  fragment2.rootView.findViewById(R.id.coverImageView);

                        Pair<View, String> indexPair = new Pair<>(coverImageView, "cover_transit");
                        // Anything that throws from the callback setup up to this start is caught
                        // below, and then no viewer opens and the resume button is not updated.
                        fragment2.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(fragment2.activity, indexPair).toBundle());

                        // The opened comic becomes the resume button's book, only after a successful
                        // start. The return skips the
                        // break, and on failure the exception is only printed.
                        fragment2.updateResumeButton(comic);
                        return;
            
                    } catch (Exception e) {
                        // On failure the stack trace is printed and the break leaves onClick;
                        // nothing else is shown to the user.
                        e.printStackTrace();
                    }
           }
               break;
           case 6: {
                    ReaderFragment.PageAdapter adapterSelf = (ReaderFragment.PageAdapter) this.target;
                    ReaderPageViewHolder holder = (ReaderPageViewHolder) this.arg;
            
                    // Both null checks throw NullPointerException before any view changes.
                    Objects.requireNonNull(adapterSelf);
                    Objects.requireNonNull(holder);
            
                    // The spinner is shown and the reload button hidden before the retry, so the
                    // holder shows the loading state while the page is queued again.
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.reloadButton.setVisibility(View.GONE);
            
                    // The holder's page loader is queued on the reader fragment's loader through
                    // the adapter's fragment reference.
                    holder.pageLoader.enqueue(adapterSelf.fragment.pageLoader);
           }
               break;
           case 7: {
                    PagesPreviewSheet sheet = (PagesPreviewSheet) this.target;
                    CircleButton button = (CircleButton) this.arg;
                    
                    // Flips the flag, updates the button and saves the preference first, so these
                    // stay changed even if the adapter update below fails.
                    sheet.highResolution = !sheet.highResolution;
                    button.setChecked(sheet.highResolution);
                    KuroReaderApp.getInstance().prefs.setBooleanPref("pages_preview_high_resolution", sheet.highResolution);
                    
                    ThumbnailAdapter adapterSelf = sheet.adapter;
                    if (adapterSelf != null) {
                        try {                
                            // The adapter reads the value just saved back from preferences, with
                            // true as the default.
                            adapterSelf.highResolution = KuroReaderApp.getInstance().prefs.getBooleanPref("pages_preview_high_resolution", true);
                            
                            if (adapterSelf.highResolution) {
                                // hires thumbs case
                                ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder(adapterSelf.pageList);
                                // High resolution builds a 16-thread thumbnail loader with a 2:3
                                // aspect and RGB_565 bitmaps; for thumbWidth 200 the height is
                                // (int) (1.5 * 200) = 300.
                                builder.threads = 16;
                                builder.width = adapterSelf.thumbWidth;
                                builder.height = (int) (1.5 * adapterSelf.thumbWidth);
                                builder.config = Bitmap.Config.RGB_565;
                                adapterSelf.thumbLoader = builder.build();
                                
                                // Glide's memory cache is cleared after the switch to the custom
                                // loader.
                                Glide.get(adapterSelf.context).clearMemory();
                        
                            } else {
                                // regular case
                                adapterSelf.imageLoader = Glide.with(adapterSelf.context);                        
                                // Low resolution goes back to a Glide request manager and releases
                                // the thumbnail loader.
                                adapterSelf.thumbLoader.release();
                            }
                            // Every item is rebound so that each thumbnail reloads through the
                            // loader now chosen; exceptions here are caught and ignored.
                            adapterSelf.notifyDataSetChanged();
                            
                        } catch (Exception ex) {
                           
                        }
                    }
           }
               break;
           case 8: {
                    SyncSetupDialog dialog7 = (SyncSetupDialog) this.target;
                    View v2 = (View) this.arg;
                    // Starts the dialog's sync with the clicked view from arg and the value 1.
                    dialog7.startSync(v2, 1);
           }
               break;
           case 9: {
                    FolderSelectorView fs = (FolderSelectorView) this.target;
                    // arg must be a Context that unwrapActivity can turn into an activity with a
                    // support fragment manager.
                    Context ctxCopy = (Context) this.arg;
                    int v3 = FolderSelectorView.DEFAULT_MODE;
            
                    Objects.requireNonNull(fs);
            
                    try {
                        FolderSelectorView.FolderPickerDialogFragment fragment3 = new FolderSelectorView.FolderPickerDialogFragment();
            
                        // Style 0 is DialogFragment.STYLE_NORMAL, themed with the design dialog
                        // style.
                        fragment3.setStyle(0, R.style.CurrentTheme_DesignDialog);
                        // The dialog's folder listener wraps the selector view, so its result goes
                        // back to fs.
                        fragment3.folderListener = new FolderSelectorListener(fs);
                        // The tag passed to show is null, and each click creates and shows a new
                        // dialog instance.
                        fragment3.show(FolderSelectorView.unwrapActivity(ctxCopy).getSupportFragmentManager(), null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        // On failure, the stack trace is printed and a log line suggests
                        // forceInstance(FragmentActivity).
                        Log.e("FolderSelectorView", "Try using 'forceInstance(FragmentActivity)' to prevent this error");
                    }
           }
               break;
    }    
   }
}
