/*
 * Subclass of FavoriteDialog that keeps the library page it was created for; when the dialog's
 * work completes, it posts a UiTaskRunnable onto that page's activity UI thread.
 */
package app.library.ui;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.FavoriteDialog;

import java.util.ArrayList;

public final class CollectionLoadTask extends FavoriteDialog {
	public final LibraryFragment fragment;

	@Override
	public final void onComplete() {
		this.fragment.activity.runOnUiThread(new app.ui.listeners.UiTaskRunnable(this, 16));
	}

	public CollectionLoadTask(final LibraryFragment fragment, final FragmentActivity activity, final ArrayList comics, boolean removeIfNotFound) {
		super(activity, comics, removeIfNotFound);
		this.fragment = fragment;
	}
}
