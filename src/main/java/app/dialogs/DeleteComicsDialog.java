/*
 * Confirmation dialog for deleting a list of comics, which it restores from its arguments or from
 * saved state. onViewCreated connects the cancel button, the accept button and the "delete real
 * file" checkbox to listener classes. The dialog exposes rootView so that DeleteProgressTask can
 * update its progress bar. When a comic's file has to be reached through the storage access
 * framework, findDocumentFile either returns the matching document or starts a permission request.
 * onActivityResult then clears permissionPending, and if access is refused it sets
 * permissionDenied and dismisses the dialog.
 */
package app.dialogs;

import app.documentfile.DocumentFile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.PermissionManagerActivity;
import br.com.telbetix.leitor_manga.R;
import app.model.ComicBook;

import app.base.BaseDialogFragment;
import app.ui.AlertToast;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.ButtonClickListener;
import app.ui.listeners.ToggleListener;

import java.util.ArrayList;

public class DeleteComicsDialog extends BaseDialogFragment {
	
	/**
	 * Parcelable list stored under the key "comics". onCreate replaces it first from saved state
	 * and then from arguments, so the arguments win when both hold a list.
	 */
	public ArrayList<ComicBook> comics = new ArrayList<>();
	
	/**
	 * Set in onViewCreated. DeleteProgressTask reads it, so progress must not be posted before the
	 * view exists.
	 */
	public View rootView;
	
	public BaseDialogFragment.DismissCallback optionsView;
	
	/**
	 * Volatile because findDocumentFile and onActivityResult change it on the main thread while
	 * another thread may poll it.
	 */
	public volatile boolean permissionPending = false;
	
	// Set when the user refuses folder access: the remaining files are then left on disk.
	public volatile boolean permissionDenied = false;
	
	/**
	 * Passed to setStyle as the style. 0 is DialogFragment.STYLE_NORMAL, and the theme is given
	 * separately.
	 */
	public static final int DEFAULT_VALUE = 0;
	
	public static DeleteComicsDialog newInstance(ArrayList<ComicBook> comiclist) {
		final DeleteComicsDialog frag = new DeleteComicsDialog();
		frag.setStyle(DeleteComicsDialog.DEFAULT_VALUE, R.style.CurrentTheme_DesignDialog);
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
		return true;
	}
	
	@Override
	public final void onInflateContent(LayoutInflater inflater, ViewGroup content) {
		inflater.inflate(R.layout.dialog_delete_comics, content, true);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1021 matches the request code that findDocumentFile passes to startActivityForResult. Any
		// result clears permissionPending; any result other than RESULT_OK sets permissionDenied and
		// shows an error toast.
		if (requestCode == 1021) {
			if (resultCode == Activity.RESULT_OK) {
				permissionPending = false;
			} else {
				permissionDenied = true;
				permissionPending = false;
				AlertToast.showToastText(getContext(), R.drawable.ic_save_warning,
						getString(R.string.permission_write_error), null);
				
				dismiss();
			}
		}
	}
	
	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		// Saved under the same "comics" key that onCreate reads back.
		if (comics != null) {
			bundle.putParcelableArrayList("comics", comics);
		}
		
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public final void onViewCreated(View rootView2, Bundle savedInstanceState) {
		super.onViewCreated(rootView2, savedInstanceState);
		
		this.rootView = rootView2;
		
		rootView2.findViewById(R.id.btn_cancel)
				.setOnClickListener(new ButtonClickListener(this, 12));
		rootView2.findViewById(R.id.btn_accept)
				.setOnClickListener(new ButtonActionListener(this, 11));

		((CheckBox) rootView2.findViewById(R.id.delete_real_file))
				.setOnCheckedChangeListener(new ToggleListener(rootView2, 2));
		
		// With exactly one comic the title switches to the singular string; otherwise the layout's
		// own title stays.
		if (comics.size() == 1)
			((TextView) rootView.findViewById(R.id.title_text)).setText(R.string.delete_comic_title);
	}
	
	/**
	 * Returns null when a permission request was started. Callers must check for null and wait
	 * until permissionPending is cleared before trying the same path again.
	 */
	public static DocumentFile findDocumentFile(DeleteComicsDialog owner, final String filePath, Context context) {
		Uri pathUri = KuroReaderApp.getInstance().prefs.resolveGrantedUri(owner.getContext(), filePath);
		DocumentFile df;
		if (pathUri == null) {
			owner.permissionPending = true;
			Intent i2 = new Intent(owner.getContext(), PermissionManagerActivity.class);
			i2.putExtra("path", filePath);
			owner.startActivityForResult(i2, 1021);

			df = null;
		} else {
			df = DocumentFile.fromTreeUri(context,
					pathUri);

			// Removes the granted folder prefix to get a path relative to the tree root. For
			// example, prefix "/storage/sd" and path "/storage/sd/manga/vol1.cbz" give
			// "manga/vol1.cbz".
			String tPath = filePath.replace(KuroReaderApp.getInstance().prefs
					.findGrantedPrefix(filePath), "");
			if (tPath.startsWith("/"))
				tPath = tPath.substring(1);

			if (tPath.contains("/")) {
				String[] split = tPath.split("/");

				// Walks one segment at a time from the tree root. For "manga/vol1.cbz" it finds or
				// creates the directory "manga", then finds or creates the file "vol1.cbz" inside
				// it.
				for (int j = 0; j < split.length; ++j) {

					DocumentFile aux = df.findFile(split[j]);

					if (aux == null) {
						if (j == split.length - 1)
							aux = df.createFile("*/*", split[j]);
						else
							aux = df.createDirectory(split[j]);

					}

					df = aux;
				}
			} else {
				// A bare name is looked up directly under the tree root and created as a file when
				// it is absent.
				DocumentFile existing = df.findFile(tPath);
				df = existing != null ? existing : df.createFile("*/*", tPath);
			}
		}
		return df;
	}
}
