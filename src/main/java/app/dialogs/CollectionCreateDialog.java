/*
 * Form dialog with name, description and tags fields and a create button. onViewCreated wires
 * watchers and focus listeners that show or clear field errors. onPause clears all errors and
 * focus.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseDialogFragment;
import app.ui.listeners.ButtonActionListener;

import br.com.telbetix.leitor_manga.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

public class CollectionCreateDialog extends BaseDialogFragment
{
	public TextInputLayout nameInput;
	public TextInputLayout descriptionInput;
	public TextInputLayout tagsInput;
	public MaterialButton createButton;
	
	@Override
	public final void onInflateContent(LayoutInflater inflater, ViewGroup container)
	{
		// Inflated straight into the container handed over by the base class.
		inflater.inflate(R.layout.alert_dialog_collection_create, container, true);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.dialog_content).setClipToOutline(true);
		
		nameInput = (TextInputLayout)view.findViewById(R.id.edit_name);
		descriptionInput = (TextInputLayout)view.findViewById(R.id.edit_description);
		tagsInput = (TextInputLayout)view.findViewById(R.id.edit_tags);
		createButton = (MaterialButton)view.findViewById(R.id.edit_create_button);
		
		// The name error is cleared on any focus change and set again by NameTextWatcher when the
		// text becomes empty.
		nameInput.setOnFocusChangeListener(new NameFocusListener(this));
		nameInput.getEditText().addTextChangedListener(new NameTextWatcher(this));
		tagsInput.setOnFocusChangeListener(new FocusListener(this, 1));
		tagsInput.getEditText().addTextChangedListener(new TagsTextWatcher(this));
		createButton.setOnClickListener(new ButtonActionListener(this, 10));
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		// Errors and focus are dropped on pause so the dialog comes back without stale messages or
		// a focused field.
		nameInput.setError(null);
		nameInput.clearFocus();
		descriptionInput.setError(null);
		descriptionInput.clearFocus();
		tagsInput.setError(null);
		tagsInput.clearFocus();
	}
}
