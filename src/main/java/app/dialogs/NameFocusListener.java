/*
 * Clears the name field's error on every focus change, whether focus is gained or lost, so a shown
 * error stays hidden until the text is edited again.
 */
package app.dialogs;

import android.view.View;

public final class NameFocusListener implements View.OnFocusChangeListener
{
	public final CollectionCreateDialog dialog;
	
	public NameFocusListener(CollectionCreateDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onFocusChange(View view, boolean hasFocus)
	{
		dialog.nameInput.setError(null);
	}
}
