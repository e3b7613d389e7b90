/*
 * Listener whose two untyped fields are cast differently for each use. syncChecked treats them as
 * a CheckableViewGroup and its clicked child, and makes that child the only checked
 * CheckboxRoundView. onPageClick treats them as the CoverDialogTask and the page preview sheet it
 * opened. A page click starts a CoverEditTask for that position behind a loading dialog on the
 * info fragment, then dismisses the sheet.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import app.dialogs.LoadingDialog;
import app.dialogs.PagesPreviewSheet;
import app.ui.list.ThumbnailAdapter;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;
import br.com.telbetix.leitor_manga.views.widget.CheckboxRoundView;

public final class CollectionPickerListener implements ThumbnailAdapter.OnPageClickListener, 
	                                                CheckboxRoundView.OnCheckItemChangeListener {

	public final Object group;
	public final Object view;
	
	public void syncChecked() {
		CheckableViewGroup self = (CheckableViewGroup) group;
		View item = (View) view;
		int defaultMode = CheckableViewGroup.DEFAULT_MODE;
		for (int i = 0; i < self.getChildCount(); i++) {
            View child = self.getChildAt(i);
            if (child instanceof CheckboxRoundView) {
                // The selection listener is told only when the clicked child was not already
                // checked, so clicking the checked item again sends no event; the index passed is
                // the child's position among all children, not among checkboxes.
                if (self.selectionListener != null && item == child) {
                    if (!((CheckboxRoundView) child).isChecked()) {
                        item.getId();
                        self.selectionListener.onSelectionChanged(i);
                    }
                }
                // Only the clicked child stays checked
                CheckboxRoundView checkbox = (CheckboxRoundView) child;
                boolean checked = item == child;
                // Only checkboxes whose state changes are redrawn, with the icon swapped between
                // the checked and unchecked circles.
                if (checkbox.checked != checked) {
                    checkbox.checked = checked;
                    checkbox.refreshDrawableState();
                    ((ImageView) checkbox.findViewById(R.id.check_icon))
                            .setImageResource(checkbox.checked ? R.drawable.ic_check_circle : R.drawable.ic_checkbox_circle);
                }
            }
        }
	}

	public CollectionPickerListener(Object group, Object view) {
	    this.group = group;
	    this.view = view;
	}

	@Override
    public void onPageClick(View view, int position) {
		CoverDialogTask self = (CoverDialogTask) group;
		PagesPreviewSheet dialog = (PagesPreviewSheet) this.view;
		ComicInfoFragment fragment = self.host;
		LoadingDialog task = LoadingDialog.newInstance();
		CoverEditTask async = new CoverEditTask(fragment, position);
	    async.fragment = task;
		task.configure(R.string.comic_info_cover_edit_generating, async);
		task.show(fragment.getChildFragmentManager(), "generate_cover_fragment");
		dialog.dismiss();
	}
}
