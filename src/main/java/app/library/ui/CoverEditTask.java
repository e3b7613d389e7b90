/*
 * Replaces a comic's cover with a chosen page and spreads the change. doWork describes the comic
 * file as a FileItem, opens it with ComicLoader, scales the page and writes it over the cover
 * file. onSuccess records the page in the database and app cache, refreshes open library and
 * category lists and reloads the visible cover. onError shows the exception message in a toast.
 * Both callbacks call the superclass first and rely on fragment2's comic, app, activity and
 * rootView already being set.
 */
package app.library.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.archive.ComicLoader;
import app.archive.ComicReader;
import app.dialogs.LoadingDialog;
import app.ui.AlertToast;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import saf.SafUriUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loading callback that rebuilds a comic's cover file from a chosen page. The file work runs in
 * doWork, and onSuccess applies the result.
 */
public final class CoverEditTask extends LoadingDialog.LoadingCallback {

    /**
     * Source of the comic's file details, cover path, app and views.
     */
    public final ComicInfoFragment fragment2;
    /**
     * Page handed to getScaledBitmap and later stored as the comic's coverPage.
     */
    public final int page;

    public CoverEditTask(ComicInfoFragment fragment2, int page) {
        this.fragment2 = fragment2;
        this.page = page;
    }

    @Override
    public void doWork() {
      try {
        FileItem fileEntry = new FileItem();
        fileEntry.type = fragment2.comic.fileSource;
        fileEntry.name = fragment2.comic.filename;
        fileEntry.size = fragment2.comic.fileSize;
        // The full path joins folder and filename with one slash. A stored uri string takes
        // precedence; otherwise a document Uri is derived from that path.
        fileEntry.path = fragment2.comic.filepath + "/" + fragment2.comic.filename;
        fileEntry.uri = fragment2.comic.uri == null ? SafUriUtils.toDocumentUri(fileEntry.path) : Uri.parse(fragment2.comic.uri);
        fileEntry.extension = fragment2.comic.type;
        ComicReader reader = ComicLoader.tryLoadComic(fragment2.getContext(), fileEntry);
        Bitmap result = reader.getScaledBitmap(page, 800);
        if (!new File(fragment2.comic.cover).exists())
            new File(fragment2.comic.cover).delete();
        // The cover file is rewritten in place as JPEG at quality 70. Any exception here
        // propagates unchecked through Lombok.sneakyThrow.
        FileOutputStream coverOut = new FileOutputStream(fragment2.comic.cover);
        result.compress(Bitmap.CompressFormat.JPEG, 70, coverOut);
        coverOut.close();
        reader.close();
        result.recycle();
      } catch (Exception e) {
        throw lombok.Lombok.sneakyThrow(e);
      }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // coverPage is set first so that the database update and the app cache update both carry
        // the new page.
        fragment2.comic.coverPage = page;
        fragment2.app.database.updateCoverPage(fragment2.comic);
        fragment2.app.applyItemUpdate(fragment2.comic);
        // The toast and list refresh run on the UI thread and are skipped when getActivity() returns null.
        if (fragment2.getActivity() != null) {
            fragment2.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertToast.showToastText(fragment2.getContext(), R.drawable.ic_done, fragment2.getString(R.string.comic_info_cover_edit_generating_success), fragment2.getString(R.string.changes_in_next_start));
                    FragmentManager fragmentManager = fragment2.activity.getSupportFragmentManager();
                    // Every attached fragment is checked. Category fragments redraw their whole
                    // adapter, while library fragments refresh just this comic.
                    if (fragmentManager.getFragments().size() != 0) {
                        for (Fragment f : fragmentManager.getFragments()) {
                            if (f instanceof ComicCategoryFragment) ((ComicCategoryFragment) f).adapter.notifyDataSetChanged();
                            if (f instanceof LibraryFragment) ((LibraryFragment) f).refreshBook(fragment2.comic);
                        }
                    }
                }
            });
        }
        // Posted to the cover view's queue rather than gated on the activity, so it is queued even
        // when getActivity() returns null.
        fragment2.rootView.findViewById(R.id.comic_cover).post(new app.ui.listeners.UiTaskRunnable(this, 14));
    }

    @Override
    public void onError(final Exception e) {
        super.onError(e);
        // The error toast uses the exception message as its detail text and is skipped without an
        // activity.
        if (fragment2.getActivity() != null) {
            fragment2.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertToast.showToastText(fragment2.getContext(), R.drawable.ic_save_warning, fragment2.getString(R.string.comic_info_cover_edit_generating_error), e.getMessage());
                }
            });
        }
    }
}
