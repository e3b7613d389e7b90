package app.dialogs;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.k_2;

import br.com.telbetix.leitor_manga.R;

import app.archive.ComicReader;
import app.base.BaseDialogFragment;
import app.database.LibraryDatabase;
import app.model.ComicBook;
import app.reader.actions.BookmarkAction;
import app.ui.list.BookmarkAdapter;
import app.ui.listeners.SwitchCallback;

// Lists the bookmarks of a comic book; swiping an entry deletes it.
public class BookmarksFragment extends BaseDialogFragment {

	public BookmarkCallback owner;

	public View rootView;
	public LinearLayout emptyView;

	public RecyclerView bookmarkList;
	public BookmarkAdapter bookmarkAdapter;
	public BookmarkActionListener actionListener;
	public ComicBook bookmarkSource;
	public ComicReader selectionHelper;

	public LibraryDatabase database;

	@Override
	public boolean isFilePicker() {
		return true;
	}

	@Override
	public void onInflateContent(LayoutInflater inflater, ViewGroup container) {
		inflater.inflate(R.layout.fragment_bookmarks, container, true);
	}

	@Override
	public void T(@Nullable Bundle savedInstanceState) {
		super.T(savedInstanceState);
	}

	public interface BookmarkActionListener {
	}

	@Override
	public void W(View view, Bundle savedInstanceState) {
		super.W(view, savedInstanceState);

		rootView = view;
		database = new LibraryDatabase(o());
		emptyView = rootView.findViewById(R.id.bookmarks_none);
		rootView.findViewById(R.id.dialog_content).setClipToOutline(true);

		// Initialize RecyclerView
		bookmarkList = rootView.findViewById(R.id.bookmark_list);
		bookmarkList.setHasFixedSize(false);

		// Use a LinearLayoutManager with default vertical orientation
		bookmarkList.setLayoutManager(new LinearLayoutManager(o()));

		// Swipe to delete
		k_2.d swipeToDelete = new k_2.d() {

			@Override
			public void h() {
			}

			@Override
			public void e() {
			}

			@Override
			public void i(RecyclerView.c0_2 holder) {
				// The page is read at the holder's index before that index is removed. Swapping
				// these two lines would delete the bookmark of the entry that slid into its place.
				database.deleteBookmark(bookmarkAdapter.bookmarks.get(holder.f()).page);
				bookmarkAdapter.bookmarks.remove(holder.f());
				bookmarkAdapter.d();
				// Deleting the last entry leaves the dialog as it looks when opened with no
				// bookmarks: the empty view is shown and the top bar is hidden.
				if (bookmarkAdapter.a() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.top_bar).setVisibility(View.GONE);
				}
			}
		};
		new k_2(swipeToDelete).i(bookmarkList);

		bookmarkAdapter = new BookmarkAdapter(k(), selectionHelper);

		// bookmarkSource must be assigned before this runs, or reading its id throws.
		var bookmarks = database.getBookmarks(bookmarkSource.id);
		bookmarkAdapter.bookmarks.addAll(bookmarks);

		if (bookmarks.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.top_bar).setVisibility(View.GONE);
		}

		bookmarkList.setAdapter(bookmarkAdapter);

		if (!bookmarks.isEmpty()) {
			rootView.findViewById(R.id.bookmarks_none).setVisibility(View.GONE);
		}

		bookmarkAdapter.listener = new BookmarkAdapter.BookmarkListener() {};
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applySizing(b2_3);
	}

	/**
	 * The bookmark icon is refreshed on dismiss so it reflects swipe deletions. owner must be a
	 * SwitchCallback whose target is a BookmarkAction, or the casts throw before super.onDismiss
	 * runs.
	 */
	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		((BookmarkAction) ((SwitchCallback) owner).target).refreshBookmarkIcon();
		super.onDismiss(dialog);
	}

	public interface BookmarkCallback {
	}
}
