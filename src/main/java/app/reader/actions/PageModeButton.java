/*
 * Cycles the reader's stored page display mode through 1 → 3 → 4 → 1 from a toolbar button and
 * applies it to the ReaderFragment. onAction writes the next mode to AppPreferences and then calls
 * updatePageMode. updatePageMode reads the mode back, sets the fragment's doublePage field, calls
 * setDoublePage and picks the matching icon. onEvent reruns updatePageMode on ON_READY and, on
 * READING_MODE, disables the button whenever the fragment's viewMode is 4.
 */
package app.reader.actions;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import reader.ReaderFragment;

import app.events.ReaderEvent;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

import app.util.AppPreferences;

public final class PageModeButton extends ActionItem {
	public PageModeButton (Context ctxt, Boolean tempBool) {
		super (ctxt, tempBool);
	}
	
	@Override
	public void onAction (View view) {
		AppPreferences preferences = KuroReaderApp.getInstance().prefs;
		int currentMode = preferences.getPageDisplayMode();
		// Any stored value other than 1, 3 or 4 is left unchanged, so updatePageMode then applies
		// no mode and keeps the current icon.
		if (currentMode == 1) {
			preferences.setPageDisplayMode(3);
		} else if (currentMode == 3) {
			preferences.setPageDisplayMode(4);
		} else if (currentMode == 4) {
			preferences.setPageDisplayMode(1);
		}

		// Runs after the preference write so the fragment and icon reflect the value just saved.
		updatePageMode();
	}
	
	@Override
	public void onEvent (ReaderEvent event) {
		if (event == ReaderEvent.READING_MODE) {
			getButton().setEnabled(!(((ReaderFragment)fragment).viewMode==4));
		}

		if (event == ReaderEvent.ON_READY) {
			updatePageMode();
		}
	}
	
	public void updatePageMode() {
		AppPreferences prefs = KuroReaderApp.getInstance().prefs;
		int pageMode = prefs.getPageDisplayMode();
		if(getContext()==null)
			return;

		int orientation = ((ReaderFragment)fragment).getResources().getConfiguration().orientation;
		boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Double pages are allowed when the landscape-only preference is off, or when the device
		// is in landscape. For example, with the preference on in portrait this gives false, so
		// modes 3 and 4 show single pages while keeping their own icons.
		boolean enable = !KuroReaderApp.getInstance().prefs.isDoublePageLandscape() || isLandscape;

		// Applica lo stato persistente all'istanza
		if (pageMode == 1) {
			((ReaderFragment)fragment).doublePage = false;
			// Mode 1 forces single pages whatever the orientation.
			getButton().setIcon(R.drawable.ic_page_single);
			((ReaderFragment)fragment).setDoublePage(false, false);
		} else if (pageMode == 3) {
			((ReaderFragment)fragment).doublePage = enable;
			getButton().setIcon(R.drawable.ic_page_double);
			((ReaderFragment)fragment).setDoublePage(enable, false);
		} else if (pageMode == 4) {
			((ReaderFragment)fragment).doublePage = enable;
			// Mode 4 is the only one that passes true as the second argument of setDoublePage.
			getButton().setIcon(R.drawable.ic_page_double_cover);
			((ReaderFragment)fragment).setDoublePage(enable, true);
		}

		// Same rule as the READING_MODE event, reapplied after every mode change.
		getButton().setEnabled(!(((ReaderFragment)fragment).viewMode==4));
	}
	
	@Override
	public boolean onLongClick() {
		return true;
	}
	
	@Override
	public ActionDefinition.ActionSpecEntry getSpec() {
		ActionDefinition.ActionSpecEntry specEntry = new ActionDefinition.ActionSpecEntry();
		specEntry.id = 304;
		specEntry.placement = 3;
		specEntry.titleRes = R.string.viewer_page_mode;
		specEntry.iconRes = R.drawable.ic_page_single;
		// The spec starts the button disabled; updatePageMode enables it later unless viewMode is
		// 4.
		specEntry.enabled = false;
		return specEntry;
	}
}
