/*
 * Applies one UI update chosen by kind to an untyped target and value. Kind 0 switches the save
 * screen to its saved state and shows the saved URI, and kinds 1 to 3 set a cover or thumbnail
 * bitmap. Kind 4 only checks that its NativeSMB target is non-null. Kind 5 fills a reading-status
 * spinner for ComicInfoFragment, and any other kind re-enables a dialog button with OK text.
 */
package app.ui.listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapter.ComicOrCategoryViewHolder;
import app.adapter.PageViewHolder;
import thumbnails.ImageViewThumbnailTarget;
import app.library.ui.ComicInfoFragment;
import app.library.ui.SortSpinnerListener;
import app.model.ComicBook;
import app.status.ReadStatus;
import app.ui.AlertDialogFragment;
import app.ui.list.StatusSpinnerAdapter2;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.smb.NativeSMB;

import java.util.Objects;

public final class UiUpdateTask implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public UiUpdateTask(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch (this.kind) {
            case 0:
                SaveProgressCallback saveProgressCallback = (SaveProgressCallback) this.target;
                Uri uri = (Uri) this.value;
                // The saved screen is shown and the saving screen removed before the texts are
                // set. The value must be a non-null Uri.
                saveProgressCallback.activity.findViewById(R.id.save_task_saved_screen).setVisibility(View.VISIBLE);
                saveProgressCallback.activity.findViewById(R.id.save_screen_saving).setVisibility(View.GONE);
                ((TextView) saveProgressCallback.activity.findViewById(R.id.save_task_saved_path)).setText(uri.toString());
                ((TextView) saveProgressCallback.activity.findViewById(R.id.save_screen_saving_text)).setText(R.string.edit_comic_save_saved);
                return;
            case 1:
                ((ComicOrCategoryViewHolder) this.target).coverImage.setImageBitmap((Bitmap) this.value);
                return;
            case 2:
                ((PageViewHolder) this.target).coverImage.setImageBitmap((Bitmap) this.value);
                return;
            case 3:
                ImageViewThumbnailTarget imageViewThumbnailTarget = (ImageViewThumbnailTarget) this.target;
                Bitmap bitmap = (Bitmap) this.value;
                Objects.requireNonNull(imageViewThumbnailTarget);
                // Null and recycled bitmaps are skipped, because drawing a recycled bitmap throws.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                ((ImageView) imageViewThumbnailTarget.view).setImageBitmap(bitmap);
                return;
            case 4:
                NativeSMB nativeSMB = (NativeSMB) this.target;
                Objects.requireNonNull(nativeSMB);
                return;
            case 5:
                ComicInfoFragment comicInfoFragment = (ComicInfoFragment) this.target;
                Spinner spinner = (Spinner) this.value;
                // The spinner is hidden when isReader is false or no comic is set.
                if (!comicInfoFragment.isReader || comicInfoFragment.comic == null) {
                    spinner.setVisibility(View.GONE);
                    return;
                }
                // The adapter lists every ReadStatus value, and selection below is a position in
                // that list.
                spinner.setAdapter(new StatusSpinnerAdapter2(comicInfoFragment.getContext(), ReadStatus.values()));
                ComicBook comicBook = comicInfoFragment.comic;
                // Position 1 is the default. Position 3 applies when numPages equals the larger of
                // savedPage and maxPage: 40 pages with savedPage 12 and maxPage 40 gives 3, and so
                // does an empty comic with all three at 0. Position 2 applies when savedPage is
                // neither 0 nor numPages. The addDate branch computes values but leaves the
                // position at 1.
                int selection = 1;
                if (comicBook.numPages == Math.max(comicBook.savedPage, comicBook.maxPage)) {
                    selection = 3;
                } else {
                    ComicBook comicBook2 = comicInfoFragment.comic;
                    int savedPage = comicBook2.savedPage;
                    if (savedPage != comicBook2.numPages && savedPage != 0) {
                        selection = 2;
                    } else if (comicBook2.addDate != 0) {
                        long addDate = comicBook2.addDate;
                        long currentTimeMillis = System.currentTimeMillis() / 1000;
                    }
                }
                // The one-element array starts as true and is shared by reference with the
                // listener. The listener is set before setSelection, so the selection made here
                // can reach it while the flag is still true.
                boolean[] firstSelection = {true};
                spinner.setOnItemSelectedListener(new SortSpinnerListener(comicInfoFragment, spinner, firstSelection));
                spinner.setSelection(selection);
                return;
            default:
                AlertDialogFragment dialogFragment = (AlertDialogFragment) this.target;
                Button button = (Button) this.value;
                // The button gets its OK text back and becomes clickable again.
                button.setText(dialogFragment.getString(R.string.dialog_ok));
                button.setEnabled(true);
                return;
        }
    }
}
