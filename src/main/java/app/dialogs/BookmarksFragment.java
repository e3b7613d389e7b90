/*
 * The caller sets owner, bookmarkSource and selectionHelper before the view is created.
 * onViewCreated loads bookmarks for bookmarkSource.id from a new LibraryDatabase and puts them in
 * a BookmarkAdapter built with selectionHelper. The swipe callback keeps the database, the
 * adapter's list and the empty-state views in step. On dismiss, owner is cast to SwitchCallback
 * and its target to BookmarkAction so the reader's bookmark icon can be refreshed.
 */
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
import androidx.recyclerview.widget.ItemTouchHelper;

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

	/**
	 * Must be a SwitchCallback whose target is a BookmarkAction, or the casts in onDismiss throw
	 * ClassCastException.
	 */
	public BookmarkCallback owner;

	public View rootView;
	public LinearLayout emptyView;

	public RecyclerView bookmarkList;
	public BookmarkAdapter bookmarkAdapter;
	public BookmarkActionListener actionListener;
	/**
	 * Must be set before onViewCreated, because its id selects which bookmarks are loaded.
	 */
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
	public void onSaveInstanceState(@Nullable Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public interface BookmarkActionListener {
	}

	/**
	 * The adapter's listener: gives the remove buttons this dialog, whose database and list they
	 * update.
	 */
	public static final class ReaderFragmentBinding implements BookmarkAdapter.BookmarkListener {
		public final BookmarksFragment fragment;

		public ReaderFragmentBinding(BookmarksFragment fragment) {
			this.fragment = fragment;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		rootView = view;
		database = new LibraryDatabase(getContext());
		emptyView = rootView.findViewById(R.id.bookmarks_none);
		rootView.findViewById(R.id.dialog_content).setClipToOutline(true);

		// Initialize RecyclerView
		bookmarkList = rootView.findViewById(R.id.bookmark_list);
		bookmarkList.setHasFixedSize(false);

		// Use a LinearLayoutManager with default vertical orientation
		bookmarkList.setLayoutManager(new LinearLayoutManager(getContext()));

		// Swipe to delete
		// Either direction deletes.
		ItemTouchHelper.SimpleCallback swipeToDelete = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
				// The page is read and its database row deleted before the list entry is removed.
				// Removing first would shift the next bookmark into this position.
				database.deleteBookmark(bookmarkAdapter.bookmarks.get(holder.getAdapterPosition()).page);
				bookmarkAdapter.bookmarks.remove(holder.getAdapterPosition());
				// A full data-change notification rebinds every row instead of animating the
				// single removal.
				bookmarkAdapter.notifyDataSetChanged();
				// When the last bookmark is swiped away, the dialog switches to the same state a
				// book with no bookmarks gets on opening: empty view shown, top bar hidden.
				if (bookmarkAdapter.getItemCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.top_bar).setVisibility(View.GONE);
				}
			}
		};
		new ItemTouchHelper(swipeToDelete).attachToRecyclerView(bookmarkList);

		bookmarkAdapter = new BookmarkAdapter(getActivity(), selectionHelper);

		// A book with no bookmarks gives an empty list here, and the block below then switches to
		// the empty state.
		var bookmarks = database.getBookmarks(bookmarkSource.id);
		bookmarkAdapter.bookmarks.addAll(bookmarks);

		if (bookmarks.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.top_bar).setVisibility(View.GONE);
		}

		bookmarkList.setAdapter(bookmarkAdapter);

		// The empty view is hidden explicitly when bookmarks exist, so the result does not depend
		// on the layout's default visibility.
		if (!bookmarks.isEmpty()) {
			rootView.findViewById(R.id.bookmarks_none).setVisibility(View.GONE);
		}

		// The listener is attached after the adapter already holds its list.
		bookmarkAdapter.listener = new ReaderFragmentBinding(this);
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sizing is applied again from the base class so the dialog fits the new orientation or
		// screen size.
		applySizing(getView());
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		((BookmarkAction) ((SwitchCallback) owner).target).refreshBookmarkIcon();
		super.onDismiss(dialog);
	}

	public interface BookmarkCallback {
	}
}
