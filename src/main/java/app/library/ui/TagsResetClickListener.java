/*
 * Cancel-button handler for the tag editor. It discards the edit by hiding the panel and the
 * input, restoring the pencil icon, and showing the loader's saved tags again, or the empty-tags
 * placeholder when there are none. Nothing is written to the comic or the database. The input
 * keeps its text until the pencil reopens the editor and resets it to the saved tags.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import br.com.telbetix.leitor_manga.R;

public final class TagsResetClickListener implements View.OnClickListener {

	public final TagsLoadThread loader;
	public final ImageView editPanel;
	public final TextView tagsText;
	public final ImageView editIcon;
	public final AppCompatEditText tagsInput;
	
	public TagsResetClickListener(TagsLoadThread loader,
                            ImageView editPanel,
                            TextView tagsText,
                            ImageView editIcon,
                            AppCompatEditText tagsInput) {
		this.loader = loader;
		this.editPanel = editPanel;
		this.tagsText = tagsText;
		this.editIcon = editIcon;
		this.tagsInput = tagsInput;
	}
	
	@Override
	public void onClick(View v) {
		TagsLoadThread self = loader;
        ImageView editPanel = this.editPanel;
        TextView tagsText = this.tagsText;
        ImageView editIcon = this.editIcon;
        AppCompatEditText tagsInput = this.tagsInput;
        {
			editPanel.setVisibility(View.GONE);
			if (self.tags.length() == 0)
				tagsText.setText(R.string.library_collection_empty_tags);
			else
				tagsText.setText(self.tags);
			editIcon.setImageResource(R.drawable.ic_pencil_outline);
			tagsInput.setVisibility(View.GONE);	
		}
	}
}
