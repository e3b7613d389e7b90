/*
 * Bookmarks the page open in the reader and manages that bookmark. A tap on a page without a
 * bookmark inserts a bookmarks row for the current comic and page. A tap on a bookmarked page
 * opens a popup with the bookmark's date, notes, page and a cover thumbnail. In the popup, remove
 * needs two taps, and expand opens the full bookmarks dialog, which a long press also opens. The
 * bookmarked field is shared state: refreshBookmarkIcon sets it from the database, and onAction
 * uses it to choose between inserting and showing the popup. Bookmark objects reuse fields:
 * chapterIndex holds the comic id, pageCount holds the page number, and page holds the row id.
 */
package app.reader.actions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.graphics.Bitmap;

import androidx.core.content.res.ResourcesCompat;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import java.text.DateFormat;
import java.util.Date;

import app.ui.listeners.MultiActionListener;
import app.ui.listeners.SwitchCallback;
import app.base.AnimatedPopup;
import app.model.Bookmark;
import app.model.ComicBook;
import app.database.LibraryDatabase;
import app.dialogs.BookmarksFragment;
import reader.ReaderFragment;
import app.archive.ComicReader;
import pagesource.ImageSource;
import app.util.StringUtils;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import schema.BookmarkColumns;
import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class BookmarkAction
	extends ActionItem
{
	/**
	 * Set only by refreshBookmarkIcon and read by onAction, so it is only as current as the last
	 * refresh.
	 */
	public boolean bookmarked = false;
	
	@Override
	public final void onAction(View view)
	{
		if(this.fragment == null)
		{
			return;
		}
		ReaderFragment reader = (ReaderFragment) this.fragment;
		// A new row stores the comic id, the time in milliseconds, the saved page and empty notes.
		// The icon refresh that follows reads that row back, and this sets bookmarked to true for
		// the next tap.
		if(!this.bookmarked)
		{
			int comicId = reader.currentComic.id;
			long now = System.currentTimeMillis();
			int page = reader.currentComic.savedPage;
			LibraryDatabase database = KuroReaderApp.getInstance().database;
			ContentValues values = new ContentValues();
			values.put("comic_id", Integer.valueOf(comicId));
			values.put("date", Long.valueOf(now));
			values.put("page_number", Integer.valueOf(page));
			values.put("page_notes", (String) null);
			database.bookmarksWriter.insert("bookmarks", "null", values);
			this.refreshBookmarkIcon();
		}
		else
		{
			PopupWindow popup = new UniversalLoader(this.getContext(), reader.currentComic, reader);
			reader.getActivity().getWindow().getDecorView();
			// showAsDropDown places the popup's top at the anchor's bottom edge. A y offset of
			// minus the button height minus 10 moves it up, so its top sits 10 pixels above the
			// button's top. For example, a 48-pixel button gives an offset of -58.
			popup.showAsDropDown(view, 0, -view.getMeasuredHeight() - 10);
		}
	}
	
	public BookmarkAction(Context context, Boolean state)
	{
		super(context, state);
	}
	
	/**
	 * Builds the full bookmarks dialog around the reader's page model and current comic. Its
	 * action and owner callbacks are built from this action, and the dialog is shown through the
	 * reader's parent fragment manager.
	 */
	public final void showBookmarkDialog()
	{
		if(this.fragment == null)
		{
			return;
		}
		BookmarksFragment dialog = new BookmarksFragment();
		dialog.setStyle(0, R.style.CurrentTheme_DesignDialog);
		ReaderFragment reader = (ReaderFragment) this.fragment;
		ComicReader comicReader = reader.pageModel;
		ComicBook comic = reader.currentComic;
		dialog.selectionHelper = comicReader;
		dialog.bookmarkSource = comic;
		dialog.actionListener = new MultiActionListener(this, dialog, 6);
		dialog.owner = new SwitchCallback(this, 9);
		dialog.show(reader.getParentFragmentManager(), "dialog_bookmark");
	}
	
	@Override
	public final boolean onLongClick()
	{
		this.showBookmarkDialog();
		return true;
	}
	
	@Override
	public final ActionDefinition.ActionSpecEntry getSpec()
	{
		ActionDefinition.ActionSpecEntry spec = new ActionDefinition.ActionSpecEntry();
		spec.id = 302;
		spec.group = 2;
		spec.titleRes = R.string.viewer_bookmark;
		spec.iconRes = R.drawable.ic_bookmark_outline;
		// Marks the entry as checkable. The action then shows its state through the filled or
		// outline icon that refreshBookmarkIcon sets.
		spec.checkable = true;
		spec.requiresComic = true;
		return spec;
	}
	
	@Override
	public final void refresh()
	{
		this.refreshBookmarkIcon();
	}
	
	/**
	 * Looks up a bookmark for the current comic at its saved page. In double page mode, it also
	 * checks the next page when the first check fails. For example, with savedPage 12 and a
	 * bookmark on 13, the first check fails, the second one succeeds, and the icon shows filled.
	 */
	public final void refreshBookmarkIcon()
	{
		if(this.fragment == null)
		{
			return;
		}
		ReaderFragment reader = (ReaderFragment) this.fragment;
		Bookmark bookmark = new Bookmark();
		bookmark.chapterIndex = reader.currentComic.id;
		bookmark.pageCount = reader.currentComic.savedPage;
		boolean found = KuroReaderApp.getInstance().database.hasBookmark(bookmark);
		// This is set before the double page retry, so that retry can change it.
		this.bookmarked = found;
		if(!found)
		{
			// In double page mode the bookmark may sit on the second visible page
			if(reader.doublePage)
			{
				bookmark.pageCount = reader.currentComic.savedPage + 1;
				this.bookmarked = KuroReaderApp.getInstance().database.hasBookmark(bookmark);
			}
		}
		this.getButton().setIcon(this.bookmarked ? R.drawable.ic_bookmark_fill : R.drawable.ic_bookmark_outline);
	}
	
	/**
	 * A popup for the bookmark on the visible page. It loads the matching row when it is built and
	 * keeps that row's id for the remove button.
	 */
	public final class UniversalLoader
		extends AnimatedPopup
		implements View.OnClickListener
	{
		/**
		 * The first tap on remove only arms the popup: it turns the button red and shows a
		 * confirmation toast. The second tap deletes the bookmark.
		 */
		public boolean confirmArmed = false;
		/**
		 * Holds the bookmarks row _id, which the constructor reads from the page field of the
		 * loaded Bookmark.
		 */
		public final int bookmarkId;
		
		@Override
		public final void onClick(View view)
		{
			int id = view.getId();
			if(id != R.id.bookmark_expand)
			{
				if(id == R.id.bookmark_remove)
				{
					if(this.confirmArmed)
					{
						// The popup deletes the row, closes, and then refreshes the toolbar icon.
						// The refresh sets bookmarked to false, so the next tap inserts a new
						// bookmark.
						KuroReaderApp.getInstance().database.deleteBookmark(this.bookmarkId);
						super.dismiss();
						BookmarkAction.this.refreshBookmarkIcon();
					}
					else
					{
						((CircleButton) view).setTint("#cc0000");
						Toast.makeText(BookmarkAction.this.getContext(), R.string.bookmark_remove_confirm, Toast.LENGTH_SHORT).show();
						this.confirmArmed = true;
					}
				}
			}
			else
			{
				// The popup closes before the bookmarks dialog opens, so the two never show
				// together.
				super.dismiss();
				BookmarkAction.this.showBookmarkDialog();
			}
		}
		
		@Override
		public final void dismiss()
		{
			super.dismiss();
		}
		
		public UniversalLoader(Context context, ComicBook book, ReaderFragment reader)
		{
			super(context);
			Bookmark bookmark = null;
			View content = View.inflate(context, R.layout.popup_more_bookmark, null);
			this.setFocusable(true);
			// The value -2 is WRAP_CONTENT, so the popup takes the size of its inflated layout.
			this.setWidth(-2);
			this.setHeight(-2);
			this.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.popup_window_bg, context.getTheme()));
			this.setContentView(content);
			this.setElevation(8.0f);
			LibraryDatabase database = KuroReaderApp.getInstance().database;
			int comicId = book.id;
			int page = book.savedPage;
			// This uses the same double page rule as refreshBookmarkIcon, so the popup loads the
			// page whose bookmark filled the icon.
			if(reader.doublePage)
			{
				// In double page mode the bookmark may sit on the second visible page
				Bookmark probe = new Bookmark();
				probe.chapterIndex = comicId;
				probe.pageCount = page;
				if(!database.hasBookmark(probe))
				{
					page = page + 1;
				}
			}
			// The where clause matches both page_number and comic_id, with each value quoted as a
			// string literal.
			StringBuilder selection = new StringBuilder();
			selection.append("page_number= '");
			selection.append(page);
			selection.append("' AND ");
			selection.append("comic_id");
			selection.append("= '");
			String where = StringUtils.finishClause(selection, comicId, "'");
			Cursor cursor = database.bookmarksReader.query("bookmarks", BookmarkColumns.bookmarksColumns, where, null, null, null, null);
			// A bookmark object is filled only when exactly one row matches. Its columns go into
			// the reused Bookmark fields: _id into page, comic_id into chapterIndex, date into
			// time, page_number into pageCount, and page_notes into title.
			if(cursor.getCount() == 1)
			{
				cursor.moveToFirst();
				bookmark = new Bookmark();
				bookmark.page = cursor.getInt(cursor.getColumnIndex("_id"));
				bookmark.chapterIndex = cursor.getInt(cursor.getColumnIndex("comic_id"));
				bookmark.time = cursor.getLong(cursor.getColumnIndex("date"));
				bookmark.pageCount = cursor.getInt(cursor.getColumnIndex("page_number"));
				bookmark.title = cursor.getString(cursor.getColumnIndex("page_notes"));
			}
			cursor.close();
			this.bookmarkId = bookmark.page;
			TextView dateView = content.findViewById(R.id.bookmark_date_tv);
			TextView notesView = content.findViewById(R.id.bookmark_notes_tv);
			TextView pageView = content.findViewById(R.id.bookmark_page_tv);
			ImageView coverView = content.findViewById(R.id.bookmark_page_cover);
			// Uses a short date with a medium time, from the millisecond value stored when the
			// bookmark was inserted.
			dateView.setText(DateFormat.getDateTimeInstance(3, 2).format(new Date(bookmark.time)));
			// If the notes are null, the notes view keeps whatever text its layout gives it.
			if(bookmark.title != null)
			{
				notesView.setText(bookmark.title);
			}
			pageView.setText(String.valueOf(bookmark.pageCount));
			// Glide decodes the page as a bitmap, resizes it to 300 by 450, and center-crops it to
			// fill the cover view.
			BitmapRequestBuilder<ImageSource, Bitmap> request = Glide.with(BookmarkAction.this.getContext()).load(new ImageSource(BookmarkAction.this.getContext(), reader.pageModel, book.savedPage - 1, false, true)).asBitmap();
			request.override(300, 450);
			request.centerCrop();
			request.into(coverView);
			View removeButton = (CircleButton) content.findViewById(R.id.bookmark_remove);
			View expandButton = (CircleButton) content.findViewById(R.id.bookmark_expand);
			removeButton.setOnClickListener(this);
			expandButton.setOnClickListener(this);
		}
	}
}
