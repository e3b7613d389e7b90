/*
 * Pencil-button handler for the comic tag editor that TagsLoadThread binds. When the edit panel is
 * hidden, it opens the editor with the current tags and a done icon. When the panel is shown, it
 * validates the input. Valid input closes the editor, shows the tags or the empty placeholder, and
 * saves them to the comic row with a fresh last-read time; applyItemUpdate then spreads the
 * change.
 */
package app.library.ui;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.database.LibraryDatabase;
import app.model.ComicBook;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

public final class TagsEditToggleListener implements View.OnClickListener {

	public final TagsLoadThread loader;
	public final ImageView editPanel;
	public final AppCompatEditText tagsInput;
	public final TextView tagsText;
	public final ImageView editIcon;
	
	public TagsEditToggleListener(TagsLoadThread loader,
                            ImageView editPanel,
                            AppCompatEditText tagsInput,
                            TextView tagsText,
                            ImageView editIcon) {
		this.loader = loader;
		this.editPanel = editPanel;
		this.tagsInput = tagsInput;
		this.tagsText = tagsText;
		this.editIcon = editIcon;
	}
	
	@Override
	public void onClick(View v) {
		TagsLoadThread self = loader;
		ImageView editPanel = this.editPanel;
		AppCompatEditText tagsInput = this.tagsInput;
		TextView tagsText = this.tagsText;
		ImageView editIcon = this.editIcon;
		{	
			if (editPanel.getVisibility() == View.VISIBLE) {
				// Every space-separated tag must start with a single '#'
				boolean invalid = false;
				String tags = tagsInput.getText().toString().trim();
				// Empty or all-space input is valid and clears the tags.
				if(tags == null || tags.length() == 0) {
					invalid = false;
				} else {
					for(String tag : tags.split(" ")) {
						// Example: "#one #two" passes, while "one" or "#a#b" fails; two spaces in
						// a row yield an empty token, which also fails.
						if(!(tag.startsWith("#") && !tag.substring(1).contains("#"))) {
							invalid= true;
							break;
						}
					}
				}
				// Invalid input leaves the editor open with the error shown.
				if (invalid) {
					tagsInput.setError(self.host.getString(R.string.library_collection_tags_invalid));
				} else {
					// The loader keeps the raw input, but the comic and the database get the
					// trimmed text, so surrounding spaces survive only in the displayed text and
					// the next edit.
					self.tags = tagsInput.getEditableText()
						.toString();
					editPanel.setVisibility(View.GONE);
					if (self.tags.length() == 0)
						tagsText.setText(R.string.library_collection_empty_tags);
					else
						tagsText.setText(self.tags);
					tagsInput.setVisibility(View.GONE);
					editIcon.setImageResource(R.drawable.ic_pencil_outline);
					self.host.comic.tags = tagsInput.getText().toString().trim();
					// last_read is stored in whole seconds since the epoch.
					self.host.comic.lastRead = System.currentTimeMillis() / 1000L;
					LibraryDatabase database = KuroReaderApp.getInstance().database;
					ComicBook comic = self.host.comic;
					{
						ContentValues values = new ContentValues();
						values.put("tags", comic.tags);
						values.put("last_read", comic.lastRead);
						String whereClause = "_id=" + comic.id;
						database.comicWriter.update("comic", values, whereClause, null);
					}
					KuroReaderApp.getInstance().applyItemUpdate(self.host.comic);
				}
			} else {
				tagsInput.setError(null);
				editPanel.setVisibility(View.VISIBLE);
				tagsText.setText("");
				tagsInput.setText(self.tags);
				tagsInput.setVisibility(View.VISIBLE);
				editIcon.setImageResource(R.drawable.ic_done);
			}
		}
	}
}
