/*
 * Clears the tags field's error once it holds any text. Unlike the name watcher it never sets an
 * error, so emptying the field leaves the error state as it was.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

public final class TagsTextWatcher implements TextWatcher
{
	public final CollectionCreateDialog dialog;
	
	public TagsTextWatcher(CollectionCreateDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after){}
	
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count){}
	
	@Override
	public final void afterTextChanged(Editable e)
	{
		if(e.toString().length() > 0)
		{
			dialog.tagsInput.setError(null);
		}
	}
}
