/*
 * Handles the two buttons of the backup export screen: selector 0 closes the activity as
 * cancelled, and any other selector opens the system save-document picker with a dated default
 * file name, passing the result to a BackupRestoreListener built with selector 1.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class BackupExportClickListener
	implements View.OnClickListener{

	public final int selector;
	public final BackupRestoreActivity x;

	public BackupExportClickListener(BackupRestoreActivity x, int selector){
		this.x = x;
		this.selector = selector;
	}

	@Override
	public void onClick(View v){
		switch(selector){
			case 0:
				BackupRestoreActivity act = x;
				act.setResult(Activity.RESULT_CANCELED);
				act.finish();
				return;
			default:
				act = x;
				// Locale.US keeps the date digits ASCII whatever the device language is.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("application/x-krbx");
				intent.putExtra(Intent.EXTRA_TITLE, "KuroReader_Backup_(" + format.format(System.currentTimeMillis()) + ").krbx");
				act.resultLauncher.launch(intent, new BackupRestoreListener(act, 1));
		}

	}
}
