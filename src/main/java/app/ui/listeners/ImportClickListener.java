/*
 * Handles two buttons on BackupRestoreActivity: selector 0 acts as back, and any other selector
 * sends an explicit ACTION_SEND intent to a fixed BackupRestoreActivity component. That intent
 * carries the caller's package name, an action code and a krbx data Uri, and its result goes to
 * SwitchCallback selector 0. If no matching activity exists, an error toast is shown.
 */
package app.ui.listeners;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.ui.AlertToast;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.R;

public final class ImportClickListener
	implements View.OnClickListener {

	public final int selector;

	public final BackupRestoreActivity x;

	public ImportClickListener(BackupRestoreActivity backupRestoreActivity,
		int selector){
		this.selector = selector;
		this.x = backupRestoreActivity;
	}

	@Override
	public void onClick(View v){
		switch(selector){
			case 0:
				ComponentActivity act = x;
				act.onBackPressed();
				return;

			default:
				try{
					BackupRestoreActivity activity = x;
					Intent importIntent = new Intent(Intent.ACTION_SEND);

					// With an explicit component no chooser is involved; an
					// ActivityNotFoundException that reaches the catch below shows the not-found
					// toast, and any other exception is only printed.
					importIntent.setComponent(new ComponentName("br.com.telbetix.leitor_manga", "br.com.telbetix.leitor_manga.BackupRestoreActivity"));
					importIntent.putExtra("origin", activity.getPackageName());
					importIntent.putExtra("action", 16231);
					importIntent.setDataAndType(Uri.parse("content://null.null/null.krbx"), "application/x-krbx");
					activity.resultLauncher.launch(importIntent, new SwitchCallback(activity, 0));
				} catch(ActivityNotFoundException e){
					AlertToast.showToast(x, R.drawable.ic_error_outline, R.string.error,
							R.string.backup_data_restore_import_free_nf);
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
					break;
				}

		}
	}
}
