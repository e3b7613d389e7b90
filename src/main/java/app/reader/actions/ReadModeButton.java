/*
 * Rotates the reader through four reading modes from a toolbar button. Each choice is stored as
 * the reader orientation preference plus a left-to-right flag, and mirrored into the fragment's
 * viewMode. onAction branches on ErrorCodeTables.ordinal of the current viewMode and writes the
 * next orientation (2, 3, 4, then back to 1). It then refreshes pages, notifies the page adapter
 * and redraws the icon. refreshIcon picks the icon from the stored orientation, not from viewMode,
 * so the icon always follows the preference.
 */
package app.reader.actions;

import android.content.Context;
import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import reader.ReaderFragment;

import app.events.ReaderEvent;

import tables.ErrorCodeTables;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class ReadModeButton extends ActionItem {
	public ReadModeButton (Context ctxt, Boolean tempBool) {
		super (ctxt, tempBool);
	}
	
	@Override
	public void onAction (View view) {
		// Advance to the next reading mode
		switch (ErrorCodeTables.ordinal(((ReaderFragment)fragment).viewMode)) {
			// This branch is the only one that sets the left-to-right flag to true; the other
			// three clear it.
			case 0: {
				KuroReaderApp.getInstance().prefs.setReaderOrientation(2);
				KuroReaderApp.getInstance().prefs.setLtrComic(true);
				((ReaderFragment)fragment).viewMode = 2;
				break;
			}
			case 1: {
				KuroReaderApp.getInstance().prefs.setReaderOrientation(3);
				KuroReaderApp.getInstance().prefs.setLtrComic(false);
				((ReaderFragment)fragment).viewMode = 3;
				break;
			}
			// Entering viewMode 4 and leaving it back to 1 both call onComicReady; the other two
			// transitions only change the field.
			case 2: {
				KuroReaderApp.getInstance().prefs.setReaderOrientation(4);
				KuroReaderApp.getInstance().prefs.setLtrComic(false);
				((ReaderFragment)fragment).viewMode = 4;
				ReaderFragment rf = ((ReaderFragment)fragment);
				rf.onComicReady();
				break;
			}
			case 3: {
				KuroReaderApp.getInstance().prefs.setReaderOrientation(1);
				KuroReaderApp.getInstance().prefs.setLtrComic(false);
				ReaderFragment rf = ((ReaderFragment)fragment);
				rf.viewMode = 1;
				rf.onComicReady();
				break;
			}
		}
		((ReaderFragment)fragment).refreshPages();
		((ReaderFragment)fragment).pageAdapter.notifyDataSetChanged();
		// Comes after the preference write, because refreshIcon reads the orientation from
		// preferences.
		refreshIcon();
	}
	
	@Override
	public void refresh () {
		// Casting null still yields null, so this only checks that the fragment has been attached.
		if ((ReaderFragment)fragment!=null) {
			refreshIcon();
		}
	}
	
	@Override
	public void onEvent (ReaderEvent event) {
		if (event == ReaderEvent.ON_READY) {
			refreshIcon();
		}
	}
	
	public void refreshIcon () {
		// An ordinal outside 0–3 matches no case and leaves the current icon in place.
		switch (ErrorCodeTables.ordinal(KuroReaderApp.getInstance().prefs.getReaderOrientation())) {
			case 0: {
				getButton().setIcon (R.drawable.ic_mode_ltr);
				break;
			}
			case 1: {
				getButton().setIcon (R.drawable.ic_mode_rtl);
				break;
			}
			case 2: {
				getButton().setIcon (R.drawable.ic_mode_vertical);
				break;
			}
			case 3: {
				getButton().setIcon (R.drawable.ic_mode_webtoon);
				break;
			}
		}
	}
	
	@Override
	public boolean onLongClick() {
		return true;
	}
	
	@Override
	public ActionDefinition.ActionSpecEntry getSpec() {
		ActionDefinition.ActionSpecEntry specEntry = new ActionDefinition.ActionSpecEntry();
		specEntry.id = 305;
		specEntry.placement = 3;
		specEntry.titleRes = R.string.viewer_read_mode;
		specEntry.iconRes = R.drawable.ic_mode_ltr;
		// Unlike the page mode button, this spec does not set enabled.
		return specEntry;
	}
}
