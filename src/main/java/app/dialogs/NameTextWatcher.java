/*
 * Checks the collection name after each edit: an empty name shows the not-empty error on the name
 * field, and any other text clears it.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.telbetix.leitor_manga.R;

public final class NameTextWatcher implements TextWatcher
{
	public final CollectionCreateDialog dialog;
	
	public NameTextWatcher(CollectionCreateDialog dialog)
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
		// A length of 0 is the only failing case, so a name of only spaces passes this check.
		if(e.toString().length() > 0)
		{
			dialog.nameInput.setError(null);
		}
		else
		{
			dialog.nameInput.setError(dialog.getString(R.string.library_collection_name_not_empty));
		}
	}
}
