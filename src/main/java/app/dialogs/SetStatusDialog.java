/*
 * Dialog that lets the user pick a reading status for a list of comics. It keeps the list across
 * recreation under the key "comics", exposes statusOptions and rootView, and connects the save
 * button to ActionClickListener2. SetStatusThread reads the checked option and the comics from
 * this dialog, and StatusProgressTask updates its progress bar.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import br.com.telbetix.leitor_manga.R;
import app.model.ComicBook;

import app.base.BaseDialogFragment;
import app.ui.listeners.ActionClickListener2;

import java.util.ArrayList;

public class SetStatusDialog extends BaseDialogFragment {
	
	/**
	 * onCreate applies arguments after saved state, so their list wins when both exist.
	 */
	public ArrayList<ComicBook> comics = new ArrayList<>();
	
	public View rootView;
	
	/**
	 * SetStatusThread reads it through getCheckedRadioButtonId, so it must be set before that
	 * thread starts.
	 */
	public RadioGroup statusOptions;
	
	public static final int DEFAULT_VALUE = 0;
	
	public static SetStatusDialog newInstance(ArrayList<ComicBook> comiclist) {
		final SetStatusDialog frag = new SetStatusDialog();
		frag.setStyle(SetStatusDialog.DEFAULT_VALUE, R.style.CurrentTheme_DesignDialog);
		final Bundle arg = new Bundle();
		arg.putParcelableArrayList("comics", comiclist);
		frag.setArguments(arg);
		return frag;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getParcelableArrayList("comics") != null)
			comics = savedInstanceState.getParcelableArrayList("comics");
		if (getArguments() != null
				&& getArguments().getParcelableArrayList("comics") != null)
			comics = getArguments().getParcelableArrayList("comics");
	}
	
	@Override
	public final boolean isFilePicker() {
		return false;
	}
	
	@Override
	public final void onInflateContent(LayoutInflater inflater, ViewGroup content) {
		inflater.inflate(R.layout.dialog_set_status, content, true);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		if (comics != null) {
			bundle.putParcelableArrayList("comics", comics);
		}
		
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public final void onViewCreated(View rootView2, Bundle savedInstanceState) {
		super.onViewCreated(rootView2, savedInstanceState);
		
		this.rootView = rootView2;
		
		this.statusOptions = (RadioGroup) this.rootView.findViewById(R.id.status_options);
		
		rootView2.findViewById(R.id.save_button).setOnClickListener(new ActionClickListener2(this, 14));
	}
	
}
