/*
 * Handles the restore screen's buttons on BackupRestoreActivity. Selector 0 starts a restore only
 * if the replace disclaimer is ticked and at least one of the settings, database, history or
 * account import boxes is ticked, running a RestoreTask inside a LoadingDialog; otherwise it shows
 * a warning or error toast. Any other selector opens a chooser for a single file of any
 * application type and passes the result to DispatchListener selector 0, which loads a preview of
 * the picked backup.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import app.dialogs.LoadingDialog;
import app.ui.AlertToast;

import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.RestoreTask;
import br.com.telbetix.leitor_manga.R;

public final class BackupRestoreClickListener implements View.OnClickListener{

	public final int selector;
	public final BackupRestoreActivity x;

	public BackupRestoreClickListener(BackupRestoreActivity x, int selector) {
		this.x = x;
		this.selector = selector;
	}

	@Override
	public void onClick(View view){
		switch(selector){
			case 0:
				BackupRestoreActivity act = x;
				if(act.replaceDisclaimerAccept.isChecked()){
					boolean startRestore = act.importSettingsCheck.isChecked() || act.importDatabaseCheck.isChecked()
							|| act.importHistoryCheck.isChecked() || act.importFmAccountsCheck.isChecked();
					if(startRestore){
						final LoadingDialog fragment = LoadingDialog.newInstance();
						LoadingDialog.LoadingCallback task = new RestoreTask(act);
						// The task is given its dialog before configure and show are called on
						// that dialog.
						task.fragment = fragment;
						fragment.configure(R.string.backup_data_restoring, task);
						fragment.show(act.getSupportFragmentManager(), "generate_cover_fragment");
					} else {
						AlertToast.showToast(act, R.drawable.ic_warning, R.string.backup_data_restore_error_empty, 0);
					}
				} else {
					AlertToast.showToast(act, R.drawable.ic_error_outline, R.string.backup_data_restore_message_accept_error, 0);
				}
				break;
			default:
				act = x;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("application/*");
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
				Intent destIntent = Intent.createChooser(intent, act.getString(R.string.backup_data_restore_select));
				act.resultLauncher.launch(destIntent, new DispatchListener(act, 0));
		}
	}
}
