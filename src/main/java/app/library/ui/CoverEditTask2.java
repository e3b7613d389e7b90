/*
 * Two callbacks split the work. doWork does the slow decode, blur and file write. onSuccess and
 * onError post their visible results to the activity's UI thread, and skip them when the fragment
 * has no activity. The owning popup menu supplies the comic, the list item, its adapter position
 * and the fragment.
 */
package app.library.ui;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapter.ComicOrCategoryViewHolder;
import app.archive.ComicLoader;
import app.archive.ComicReader;
import app.codes.ErrorCodeLookup;
import app.dialogs.LoadingDialog;
import app.folders.FolderCover;
import app.folders.FolderNode;
import pagesource.ImageSource;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Priority;
import thumbnails.ThumbnailConfig;
import app.ui.AlertToast;
import app.ui.list.CoverViewTarget2;
import app.ui.list.GridCoverTarget;
import app.ui.list.LibraryAdapter;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Regenerates a comic's cover from a chosen page. doWork writes a blurred JPEG over the cover
 * path. onSuccess stores the page and reloads open library views.
 */
public final class CoverEditTask2 extends LoadingDialog.LoadingCallback {
   /**
    * Source of the comic, list item, adapter position and fragment that every callback here uses.
    */
   public final LibraryFragment2.ComicPopupMenu owner;
   /**
    * Page index passed to decodePage, and saved as the comic's cover page on success.
    */
   public final int coverPage;

   public CoverEditTask2(final LibraryFragment2.ComicPopupMenu owner, final int coverPage) {
      this.owner = owner;
      this.coverPage = coverPage;
   }

   @Override
   public final void onSuccess() {
      super.onSuccess();
      // The in-memory comic is updated first, so the database write and the app-wide item update
      // both see the new page.
      this.owner.comic.coverPage = this.coverPage;
      KuroReaderApp.getInstance().database.updateCoverPage(this.owner.comic);
      KuroReaderApp.getInstance().applyItemUpdate(this.owner.comic);
      // With no attached activity there is nowhere to post, so the toast and list refresh are
      // skipped; the database change above still stands.
      if (this.owner.fragment.getActivity() != null) {
         this.owner.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
               AlertToast.showToastText(owner.fragment.getContext(), R.drawable.ic_done, owner.fragment.getString(R.string.comic_info_cover_edit_generating_success), owner.fragment.getString(R.string.changes_in_next_start));
               FragmentManager frgManager = owner.fragment.mainActivity.getSupportFragmentManager();
               if (frgManager.getFragments().size() != 0) {
                  // Every live fragment is checked, so each library screen type present is
                  // refreshed: LibraryFragment2 reloads just the one cover cell, and
                  // LibraryFragment refreshes the book.
                  for (Fragment tFrg : frgManager.getFragments()) {
                     if (tFrg instanceof LibraryFragment2) {
                        LibraryAdapter adapter = ((LibraryFragment2)tFrg).comicAdapter;
                        FolderNode item = owner.item;
                        int itemPosition = owner.position;
                        // Returns null when the item's row is not bound, for example when it is
                        // scrolled off screen; in that case the immediate reload is skipped.
                        ComicOrCategoryViewHolder vh = (ComicOrCategoryViewHolder)adapter.mRecyclerView.findViewHolderForAdapterPosition(itemPosition);
                        if (vh != null && item instanceof FolderCover) {
                           FolderCover dir = (FolderCover)item;
                           if (dir.comic.cover != null) {
                              // The adapter chooses between two loading paths: the thumbnail
                              // pipeline with mode 1 and a CoverViewTarget2 callback, or a Glide
                              // bitmap request into a GridCoverTarget.
                              if (adapter.useThumbnailRequest) {
                                 CoverViewTarget2 newTarget = new CoverViewTarget2(adapter, vh.coverImage, vh);
                                 ThumbnailConfig thumbnailPool = adapter.thumbnailConfig;
                                 ThumbnailRequest.Builder thumbnailRequestBuilder = new ThumbnailRequest.Builder(thumbnailPool);
                                 thumbnailRequestBuilder.source = dir.comic;
                                 thumbnailRequestBuilder.mode = 1;
                                 thumbnailRequestBuilder.callback = newTarget;
                                 vh.thumbnailRequest = new ThumbnailRequest(thumbnailRequestBuilder);
                                 vh.thumbnailRequest.enqueue();
                              } else {
                                 ImageSource cSource = new ImageSource(owner.fragment.mainActivity, dir.comic, dir.comic.coverPage, new File(dir.comic.cover));
                                 BitmapRequestBuilder<ImageSource, Bitmap> requestedCover = adapter.requestManager.load(cSource).asBitmap();
                                 ErrorCodeLookup.refreshAppState(requestedCover);
                                 int newWidth = adapter.coverWidth;
                                 // Covers use a 2:3 box, so a coverWidth of 200 px asks Glide for
                                 // 200 x 300. dontAnimate and HIGH priority make the new cover
                                 // appear without a fade and load ahead of normal-priority
                                 // requests.
                                 int newHeight = (int)((double)newWidth * 1.5D);
                                 requestedCover.override(newWidth, newHeight);
                                 requestedCover.dontAnimate();
                                 requestedCover.priority(Priority.HIGH);
                                 GridCoverTarget newTarget = new GridCoverTarget(vh);
                                 requestedCover.into(newTarget);
                              }
                           }
                        }
                     }

                     if (tFrg instanceof LibraryFragment) {
                        ((LibraryFragment)tFrg).refreshBook(owner.comic);
                     }
                  }
               }
            }
         });
      }

   }

   @Override
   public final void doWork() {
      try {
         // The comic is opened from its stored file. If decodePage returns null, nothing is
         // written.
         ComicReader reader = ComicLoader.loadComic(this.owner.fragment.getContext(), FileItem.fromItem(this.owner.comic), true);
         Bitmap original = reader.decodePage(this.coverPage, true);
         Bitmap blurred;
         if (original != null) {
            // Blurring makes a new bitmap, so the decoded page is recycled at once to free its
            // pixel memory before the file write.
            blurred = ThumbnailRequest.blurBitmap(RenderScript.create(KuroReaderApp.getInstance().getApplicationContext()), original);
            original.recycle();
         } else {
            blurred = null;
         }

         if (blurred != null) {
            if (!(new File(this.owner.comic.cover)).exists()) {
               (new File(this.owner.comic.cover)).delete();
            }

            // The quality-90 JPEG replaces the contents of the existing cover path, which is the
            // file the Glide branch in onSuccess reads back.
            FileOutputStream fosCover = new FileOutputStream(this.owner.comic.cover);
            blurred.compress(Bitmap.CompressFormat.JPEG, 90, fosCover);
            fosCover.close();
            reader.close();
            blurred.recycle();
         }
      } catch (Throwable error) {
         // Any failure, checked ones included, leaves doWork unchanged through sneakyThrow,
         // because doWork declares no checked exceptions.
         throw sneakyThrow(error);
      }
   }

   @Override
   public final void onError(final Exception error) {
      super.onError(error);
      if (this.owner.fragment.getActivity() != null) {
         this.owner.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
               // The exception's message is passed as the toast's detail text, next to a fixed
               // error title.
               AlertToast.showToastText(owner.fragment.getContext(), R.drawable.ic_save_warning, owner.fragment.getString(R.string.comic_info_cover_edit_generating_error), error.getMessage());
            }
         });
      }

   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased at run time, so the original throwable is thrown as
      // is. The RuntimeException return type only lets callers write throw.
      throw (T) thrown;
   }
}
