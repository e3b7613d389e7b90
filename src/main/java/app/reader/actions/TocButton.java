/*
 * Opens a table of contents bottom sheet for the open comic. It passes the fragment's page model
 * as the data source and the chapter marker closest before the current page. A DispatchListener
 * built from this button with code 13 receives the sheet's callbacks. The sheet is shown on the
 * fragment's parent fragment manager under the "toc_dialog" tag.
 */
package app.reader.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import br.com.telbetix.leitor_manga.R;

import app.archive.ComicReader;
import app.dialogs.TableOfContentsSheet;
import reader.ReaderFragment;
import app.model.ChapterList;
import app.ui.listeners.DispatchListener;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class TocButton extends ActionItem {
	public TocButton (Context ctxt, Boolean tempBool) {
		super (ctxt, tempBool);
	}
	
	@Override
	public void onAction (View view) {
		TableOfContentsSheet chapterDialog = new TableOfContentsSheet();
		chapterDialog.setStyle(0, R.style.BottomSheetDialogTheme);
		// An empty arguments bundle is set so the sheet starts with non-null arguments.
		chapterDialog.setArguments(new Bundle());
		
		ComicReader ca = ((ReaderFragment)fragment).pageModel;
		// The marker is looked up from the current page so the sheet can tell which chapter holds
		// it.
		ChapterList.Marker s = ((ReaderFragment)fragment).chapterList.findClosestBefore(((ReaderFragment)fragment).currentPage);
		chapterDialog.dataSource = ca;
		chapterDialog.comicInfo = s;
		chapterDialog.listener = new DispatchListener (this, 13);
		chapterDialog.show(((ReaderFragment)fragment).getParentFragmentManager(), "toc_dialog");
	}
	
	@Override
	public boolean onLongClick() {
		return true;
	}
	
	@Override
	public ActionDefinition.ActionSpecEntry getSpec() {
		ActionDefinition.ActionSpecEntry specEntry = new ActionDefinition.ActionSpecEntry();
		specEntry.id = 306;
		specEntry.placement = 3;
		specEntry.titleRes = R.string.viewer_toc;
		specEntry.iconRes = R.drawable.ic_toc;
		return specEntry;
	}
}
