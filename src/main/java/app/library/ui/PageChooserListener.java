/*
 * Carries two untyped values whose meaning depends on the interface it is reached through. Only
 * the page click has code here: it casts the values back, closes the chooser, and starts the cover
 * render behind a dialog.
 */
package app.library.ui;

import android.view.View;

import app.dialogs.LoadingDialog;
import app.dialogs.PagesPreviewSheet;
import app.reader.actions.CoverEditAction;
import app.reader.actions.CoverGenerateTask;
import app.tiles.TileDrawable;
import app.ui.list.ThumbnailAdapter;
import br.com.telbetix.leitor_manga.R;
import reader.ReaderFragment;

/**
 * Holds two values for two callers. As a TileDrawable's ready listener it carries the page holder
 * and the drawable that TileLoader puts into the holder's image once the whole-image tile arrives.
 * As the click listener of the cover page chooser (CoverEditAction) it carries the action and the
 * sheet: a picked page closes the sheet and is rendered as the comic's new cover by a
 * CoverGenerateTask behind a loading dialog.
 */
public final class PageChooserListener implements TileDrawable.TileReadyListener, ThumbnailAdapter.OnPageClickListener {
    public final Object holder;
    public final Object drawable;

    public PageChooserListener(Object holder, Object drawable) {
        this.holder = holder;
        this.drawable = drawable;
    }

    @Override
    public void onPageClick(View view, int position) {
        // These casts hold only for an instance built by the cover chooser with the action first
        // and the sheet second. In the tile role the same fields hold other types, and this method
        // would throw ClassCastException.
        CoverEditAction action = (CoverEditAction) holder;
        PagesPreviewSheet sheet = (PagesPreviewSheet) drawable;
        sheet.dismiss();
        LoadingDialog loadingDialog = LoadingDialog.newInstance();
        CoverGenerateTask task = new CoverGenerateTask(action, position);
        // The task and the dialog refer to each other. The task keeps the dialog in fragment, and
        // configure gives the dialog the task and its title resource.
        task.fragment = loadingDialog;
        loadingDialog.configure(R.string.comic_info_cover_edit, task);
        // The dialog is shown through the reader's parent fragment manager, so action.fragment
        // must be a ReaderFragment when a page is picked.
        loadingDialog.show(((ReaderFragment) action.fragment).getParentFragmentManager(), "loading_fragment");
    }
}
