/*
 * Receives progress and outcome events while an edited comic archive is written to a new file, and
 * updates MetadataEditActivity through small runnables posted with runOnUiThread. onSizeKnown
 * switches to the saving screen, onProgress moves the bar and status text, and onComplete swaps
 * the new file in for the original. When resync is ticked, the matching ComicBook record is
 * rebuilt from the file name and ComicInfo.xml and saved. Errors delete the new file before
 * reporting.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;

import app.metadata.ComicMetadata;
import app.model.ComicBook;
import app.model.FileNameParser;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.FileInputStream;

public final class SaveProgressCallback2
	implements MetadataEditActivity.ZipFileSaveTask.ZipFileSaveCallback {

	public final MetadataEditActivity activity;
	public final ProgressBar progressBar;
	public final File file;
	public final ComicBook comic;
	public long total;

	public SaveProgressCallback2(MetadataEditActivity activity, ProgressBar progressBar, File f, ComicBook comic){
		this.activity = activity;
		this.progressBar = progressBar;
		this.file = f;
		this.comic = comic;
	}

	@Override
	public void onProgress(int progress){
		progressBar.setProgress(progress);
		// At 100 both SaveStatusTask2 for that percentage and SaveStatusTask 0, which sets the
		// finishing or syncing text, are posted; values 0 and 1 only move the bar.
		if(progress > 1 && progress <= 100) activity.runOnUiThread(new SaveStatusTask2(this, progress,1));
		if(progress == 100) activity.runOnUiThread(new SaveStatusTask(this,0));
	}

	@Override
	public void onCancel() {
		//Make anim view invisible
		final View anim_viewable = activity.findViewById(R.id.finish_saving);
		int w = anim_viewable.getWidth();
		int h = anim_viewable.getHeight();
		// The start radius is the view's diagonal, so the circle begins covering the whole view
		// and shrinks to 0; a 300 x 400 view starts at radius 500.
		float finalRadius = (float) Math.sqrt(w * w + h * h);
		Animator anim = ViewAnimationUtils.createCircularReveal(anim_viewable,
				anim_viewable.getLeft()+anim_viewable.getWidth()/2, anim_viewable.getTop()+anim_viewable.getHeight()/2, finalRadius, 0f);
		anim.addListener(new HideOnEndListener(anim_viewable));
		anim.start();
	}

	@Override
	public void onComplete(String path) {
		try{
			// The original is renamed to path.bak first, so its data survives under that name
			// until the new file is in place; if this rename fails nothing has changed and
			// UiStepRunnable step 4 reports it.
			File oldFile = new File(activity.fileHeader.path + ".bak");
			if(new File(activity.fileHeader.path).renameTo(oldFile)){
				String originalPath = activity.fileHeader.path;
				if(!activity.fileHeader.path.endsWith(".cbz")) {  //if it isn't named as a cbz, rename it to a cbz
					// For /comics/One.cbr this yields /comics/One.cbz, while the .bak copy keeps
					// the old name plus .bak.
					activity.fileHeader.path = activity.fileHeader.path.substring(0, activity.fileHeader.path.lastIndexOf('.')) + ".cbz";
				}
				if(file.renameTo(new File(activity.fileHeader.path))){
					if(!activity.backupCheckBox.isChecked()) oldFile.delete();

					if(activity.resyncCheckBox.isChecked()){
						if(null != comic){
							comic.numPages = activity.reader.getPageCount();
							comic.xml = Utils.readStreamToString(new FileInputStream(new File(activity.getFilesDir().getAbsolutePath(), "ComicInfo.xml")));
							// A page count of 0 skips the record update, so an archive the reader
							// sees as empty does not overwrite the stored comic.
							if(comic.numPages != 0){
								File f = new File(activity.fileHeader.path);
								FileNameParser pr = FileNameParser.parse(f.getName());
								comic.compiledName = pr.title;
								// An empty parsed title falls back to the name of the folder
								// holding the file.
								if(comic.compiledName.length() == 0 && f.getParentFile() != null){
									comic.compiledName = f.getParentFile().getName();
								}
								comic.author = pr.group;
								comic.filepath = f.getParent();
								comic.filename = f.getName();
								comic.type = "cbz";
								comic.fileSize = f.length();
								comic.year = pr.year;
								comic.chapter = pr.chapter;
								// Single-character volumes are zero-padded: 3 becomes 03, while 12
								// stays 12.
								if(pr.volume != null) comic.volume = pr.volume.length() == 1 ? "0" + pr.volume : pr.volume;
								if(comic.xml != null) comic.readState = new ComicMetadata(comic.xml);
								comic.serieId = MetadataEditActivity.findOrAddRatingIndex(activity,
										comic.readState.getSeries() != null ? comic.readState.getSeries() : pr.title,
										comic.cover);
								KuroReaderApp.getInstance().database.updateComic(comic);
								KuroReaderApp.getInstance().updateItem(comic);
							}
						}
					}
					activity.runOnUiThread(new app.ui.listeners.UiTaskRunnable(this, 5));
				} else{
					// The new file could not be moved into place, so the original is put back
					// under its own name.
					oldFile.renameTo(new File(originalPath));
					activity.fileHeader.path = originalPath;
					activity.runOnUiThread(new SaveScreenTask(this,1));
				}
			} else{
				activity.runOnUiThread(new app.ui.listeners.UiStepRunnable(this, 4));
			}
		} catch(Exception e) {
			// Any exception, including a missing ComicInfo.xml when resync is on, ends in
			// SaveStatusTask 1, the not-writable error toast.
			activity.runOnUiThread(new SaveStatusTask(this,1));
		}
	}

	@Override
	public void onSizeKnown(long totalBytes) {
		total = totalBytes;
		progressBar.setMax(100);
		activity.runOnUiThread(new SaveScreenTask(this,0));
	}

	@Override
	public void onErrorRes(int id) {
		// Both error paths remove the partial output before reporting, so no half-written file
		// stays on disk.
		if(file.exists()) file.delete();
		activity.runOnUiThread(new ActionRunnable(this, id,1));
	}

	@Override
	public void onError(String error) {
		if(file.exists()) file.delete();
		activity.runOnUiThread(new UiRunnable(this,error,0));
	}
}
