package app.library.ui;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import br.com.telbetix.leitor_manga.R;

public final class TagsLoadThread extends Thread {
	
	public final ComicInfoFragment host;
	public String tags = "";
	
	public TagsLoadThread(ComicInfoFragment host) {
        super();
		this.host = host;
	}

	@Override
    public void run() {
	    final ComicInfoFragment self = host;
	    {
			final String savedTags = self.comic.tags;
			// Null saved tags leave tags as the empty string, which the tag views show as the
			// empty-tags placeholder.
			if(savedTags != null)
				tags = savedTags;
			// The field is set before posting, so the posted work sees the loaded value.
			final TagsLoadThread loader = this;
			// The tag editor is bound on the UI thread: the saved tags (or the empty-tags
			// placeholder) are shown, the pencil opens or saves the editor and the cancel icon
			// discards an edit.
			self.rootView.post(new Runnable() {
				@Override
				public void run() {
					TextView tagsText = self.rootView.findViewById(R.id.tags_text);
					ImageView editIcon = self.rootView.findViewById(R.id.tags_edit_button);
					ImageView editPanel = self.rootView.findViewById(R.id.tags_cancel_button);
					AppCompatEditText tagsInput = self.rootView.findViewById(R.id.tags_input);
					if (tagsText == null || editIcon == null || editPanel == null || tagsInput == null)
						return;
					if (loader.tags.length() == 0)
						tagsText.setText(R.string.library_collection_empty_tags);
					else
						tagsText.setText(loader.tags);
					editIcon.setOnClickListener(new TagsEditToggleListener(loader, editPanel, tagsInput, tagsText, editIcon));
					editPanel.setOnClickListener(new TagsResetClickListener(loader, editPanel, tagsText, editIcon, tagsInput));
				}
			});
		}
	}
}
