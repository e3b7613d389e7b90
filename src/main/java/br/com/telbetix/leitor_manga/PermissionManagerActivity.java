/*
 * Activity that walks the user through storage access, in one of two modes chosen by the "path"
 * intent extra. Without the extra, it shows the general screen: on Android 11+ the user picks
 * limited or all-files access, which is saved as minimal_mode, and on Android 6–10 it checks
 * read/write runtime permissions. With the extra, it asks for write access to that folder through
 * the document tree picker or a volume access intent. Results come back under request codes 102
 * (runtime permissions), 103 (all-files access) and 104 (tree or volume access). Each success
 * marks the button granted, sets RESULT_OK and finishes, and a granted tree URI is persisted and
 * saved in preferences under its path.
 */
package br.com.telbetix.leitor_manga;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import app.ui.listeners.PostedUiRunnable;

import app.base.BaseActivity;
import app.ui.AlertToast;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.MultiCallbackDispatcher;
import app.ui.listeners.PermissionClickListener;
import app.ui.listeners.StorageClickListener;
import app.ui.listeners.SwitchClickListener;
import app.util.ActivityTracker;
import app.util.StoragePaths;
import app.util.StoragePaths.StorageVolumeInfo;

import br.com.telbetix.leitor_manga.views.widget.CheckableViewGroup;

import com.google.android.material.button.MaterialButton;

import saf.SafUriUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionManagerActivity extends BaseActivity {

	/**
	 * Same value as Activity.RESULT_CANCELED.
	 */
	public static final int RESULT_CANCELLED = 0;
	public MaterialButton writeRequestButton, allFilesButton;
	/**
	 * targetPath is the folder from the intent extra; pendingRootPath is the root that a picked
	 * tree must equal before Android 11.
	 */
	public String targetPath, pendingRootPath;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() == null || getIntent().getExtras().getString("path") == null) {

			if (VERSION.SDK_INT >= VERSION_CODES.R) {
				setContentView(R.layout.activity_permission_manager_r);
				String text = String.format("", getString(R.string.permission_saf_folder_limitation), getString(R.string.permission_saf_folder_limitation_folders_folders),
						getString(R.string.permission_saf_folder_limitation_folders_root));
				TextView limited_permission_disclaimer = (TextView) findViewById(R.id.limited_permission_disclaimer);
				limited_permission_disclaimer.setText(text);
				MaterialButton learn_more = (MaterialButton) findViewById(R.id.request_permission_R_learn_more);
				learn_more.setOnClickListener(new StorageClickListener(this, 0));
				allFilesButton = (MaterialButton) findViewById(R.id.request_permission_R);
				allFilesButton.setOnClickListener(new ActionClickListener2(this, 4));
				CheckableViewGroup storageModeSelector = (CheckableViewGroup) findViewById(R.id.storage_mode_selector);

				// The default is true, so the full-access panel is preselected only after a false
				// value has been saved.
				if (!KuroReaderApp.getInstance().prefs.getBooleanPref("minimal_mode", true)) {
					storageModeSelector.getItemAt(1).setChecked(true);
					findViewById(R.id.limited_access).setVisibility(View.GONE);
					findViewById(R.id.full_access).setVisibility(View.VISIBLE);
				}

				// All-files access is already held, so the button is shown as granted and
				// disabled.
				if (Environment.isExternalStorageManager())
					markGranted(allFilesButton);

				storageModeSelector.setOnSelectionChangeListener(new MultiCallbackDispatcher(this, 2));
				findViewById(R.id.save_settings).setOnClickListener(new SwitchClickListener(this, storageModeSelector, 1));
			} else {
				setContentView(R.layout.activity_permission_manager);
				writeRequestButton = (MaterialButton) findViewById(R.id.request_permission);
				writeRequestButton.setOnClickListener(new StorageClickListener(this, 1));

				// Runtime storage permissions exist only from Android 6. On older versions they
				// are granted at install, so the request block is hidden. When nothing is denied,
				// the screen finishes at once with RESULT_OK.
				if (VERSION.SDK_INT >= VERSION_CODES.M && VERSION.SDK_INT < VERSION_CODES.R) {
					List<CharSequence> needRequest = new ArrayList<>();

					if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
						needRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);

					if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
						needRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

					if (needRequest.size() == 0) {
						markGranted(writeRequestButton);
						setResult(Activity.RESULT_OK);
						finish();
					}
				} else
					findViewById(R.id.storage_block).setVisibility(View.GONE);
			}
		} else {
			setContentView(R.layout.activity_permission_manager_write);
			writeRequestButton = (MaterialButton) findViewById(R.id.request_permission);
			String targetPath = getIntent().getExtras().getString("path");

			if (targetPath == null)
				finish();

			this.targetPath = targetPath;
			writeRequestButton.setOnClickListener(new SwitchClickListener(this, targetPath, 0));
			TextView write_permission_disclaimer = (TextView) findViewById(R.id.storage_permission_volume_name);

			// Hides the how-to text on API 24–28, where requestWriteAccess uses the volume access
			// intent rather than the tree picker.
			if (VERSION.SDK_INT >= VERSION_CODES.N && VERSION.SDK_INT < VERSION_CODES.Q)
				findViewById(R.id.storage_permission_howto).setVisibility(View.GONE);

			try {
				boolean found = false;

				// Shows the volume's description and the path relative to it, falling back to the
				// full path when no volume prefix matches.
				for (StorageVolumeInfo volume : StoragePaths.getStorageVolumes(this))
					if (targetPath.startsWith(volume.path)) {
						found = true;
						String text = String.format("", volume.description, targetPath.replace(volume.path, ""));
						write_permission_disclaimer.setText(text);
					}

				if (!found)
					write_permission_disclaimer.setText(targetPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result stays cancelled unless a later grant sets RESULT_OK.
			setResult(PermissionManagerActivity.RESULT_CANCELLED);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Re-checks all-files access, for example after returning from system settings. It sets
	 * RESULT_OK but leaves the screen open.
	 */
	@TargetApi(VERSION_CODES.R)
	public final void refreshAllFilesButton() {
		if (Environment.isExternalStorageManager()) {
			markGranted(allFilesButton);
			setResult(Activity.RESULT_OK);
		}
	}

	/**
	 * From Android 8 the picker opens at the folder's document URI when one can be built. The
	 * result is delivered to the PermissionClickListener through the current activity's launcher,
	 * not to onActivityResult.
	 */
	public final void openTreePicker(String foldername) {
		Intent pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		pickerIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		pickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		pickerIntent.putExtra("android.content.extra.SHOW_ADVANCED", true);

		if (VERSION.SDK_INT >= VERSION_CODES.O) {
			String root = SafUriUtils.toDocumentString(foldername);

			if (root != null)
				pickerIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(root));
		}
		((BaseActivity) ActivityTracker.getInstance().getCurrentActivity()).resultLauncher.launch(pickerIntent, new PermissionClickListener(this, foldername));
	}

	/**
	 * Opens the same picker with no starting location. Its result arrives in onActivityResult
	 * under code 104, and a device without a handler gets a toast instead of a crash.
	 */
	@TargetApi(VERSION_CODES.LOLLIPOP)
	@SuppressLint("WrongConstant")
	public final void openDocumentTree() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
		try {
			startActivityForResult(intent, 104);
		} catch (ActivityNotFoundException e) {
			AlertToast.showToastText(this, R.drawable.ic_save_warning, "Internal Android Error", "Failed to call ACTION_OPEN_DOCUMENT_TREE");
		}
	}

	/**
	 * Changes only the look of the button and disables it; it grants nothing.
	 */
	public final void markGranted(MaterialButton button) {
		button.setEnabled(false);
		button.setText(R.string.permission_granted);
		button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_accept)));
		button.setIconResource(R.drawable.ic_done);
		button.setTextColor(getResources().getColor(android.R.color.white));
		button.setIconTint(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only if every entry
		// is granted. For example, {0, -1} sums to -1 and is rejected. An empty array is excluded
		// separately, since it would also sum to 0.
		int sum = 0;

		for (int flag : grantResults)
			sum += flag;

		if (grantResults.length > 0 && sum == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 102) {
				markGranted(writeRequestButton);
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Return from the all-files access settings screen; success is judged by re-checking the
		// permission rather than by resultCode.
		if (requestCode == 103)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
				if (Environment.isExternalStorageManager()) {
					markGranted(allFilesButton);
					setResult(Activity.RESULT_OK);
					finish();
				}

		if (requestCode == 104)
			if (resultCode == Activity.RESULT_OK)
				try {
					Uri uri = intent.getData();
					String root = StoragePaths.resolveTreePath(uri, this);

					// On Android 11+ the picked tree is accepted if it is the target itself or any
					// ancestor. For example, root /storage/X accepts the target /storage/X/Manga,
					// while any other pick shows a warning and leaves the screen open.
					if (Build.VERSION.SDK_INT >= VERSION_CODES.R) {

						if (root.equals(targetPath) || targetPath.startsWith(root)) {
							grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							// Only the read and write bits of the returned flags are passed on.
							// Taking the persistable permission keeps access after a restart, and
							// the URI is stored under the path.
							int modeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							getContentResolver().takePersistableUriPermission(uri, modeFlags);
							KuroReaderApp.getInstance().prefs.addGrantedUri(targetPath, uri.toString());
							markGranted(writeRequestButton);
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							AlertToast.showToastText(this, R.drawable.ic_save_warning, getString(R.string.permission_write_incorrect_storage), null);
							return;
						}
					} else if (root.equals(pendingRootPath)) {
						grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						int modeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						getContentResolver().takePersistableUriPermission(uri, modeFlags);
						KuroReaderApp.getInstance().prefs.addGrantedUri(pendingRootPath, uri.toString());
						markGranted(writeRequestButton);
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						AlertToast.showToastText(this, R.drawable.ic_save_warning, getString(R.string.permission_write_incorrect_storage), getString(R.string.permission_write_incorrect_not_root));
						return;
					}

				} catch (Exception e) {
					AlertToast.showToastText(this, R.drawable.ic_save_warning, getString(R.string.permission_write_error), null);
					e.printStackTrace();
				}
			else
				AlertToast.showToastText(this, R.drawable.ic_save_warning, getString(R.string.permission_write_error), null);

	}

	/**
	 * Index 0 saves limited (minimal) mode. Index 1 is saved only if all-files access is already
	 * held; otherwise a toast asks for it and nothing is written. After saving, runnable code 6 is
	 * posted to the main thread 500 ms later.
	 */
	public static void saveStorageMode(PermissionManagerActivity m, CheckableViewGroup storageModeSelector) {
		int index = storageModeSelector.getSelectedIndex();
		boolean minimal;

		if (index == 0) {
			minimal = true;
			KuroReaderApp.getInstance().prefs.setBooleanPref("minimal_mode", minimal);
		} else {

			if (!Environment.isExternalStorageManager()) {
				AlertToast.showToastText(m, R.drawable.ic_save_warning, m.getString(R.string.permission_selector_need_request), null);
				return;
			} else {
				minimal = false;
				KuroReaderApp.getInstance().prefs.setBooleanPref("minimal_mode", minimal);
			}
		}
		// makes sure the application instance is initialized
		KuroReaderApp.getInstance();
		new Handler(Looper.getMainLooper()).postDelayed(new PostedUiRunnable(m, 6), 500);
	}

	/**
	 * On Android 11+ it shows which volume holds the path, then opens the tree picker at that
	 * path; the result is checked against targetPath.
	 */
	public static void requestWriteAccess(PermissionManagerActivity activity, String targetPath) {

		if (VERSION.SDK_INT >= VERSION_CODES.R) {
			try {
				for (StorageVolumeInfo volume : StoragePaths.getStorageVolumes(activity))
					if (targetPath.startsWith(volume.path)) {
						String text = String.format("", volume.description, targetPath.replace(volume.path, ""));
						AlertToast.showToastText(activity, R.drawable.ic_save_warning, activity.getString(R.string.permission_write_dialog), text);
						break;
					}

				activity.pendingRootPath = activity.targetPath;
				activity.openTreePicker(targetPath);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else
			for (final StorageVolumeInfo volume : StoragePaths.getStorageVolumes(activity))
				if (targetPath.startsWith(volume.path)) {
					activity.pendingRootPath = volume.path;
					if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT < 29) {
						Intent intent = volume.volume.createAccessIntent(null);

						if (intent == null)
							activity.openDocumentTree();
						else
							try {
								activity.startActivityForResult(intent, 104);
							} catch (Exception e) {
								e.printStackTrace();
								AlertToast.showToastText(activity, R.drawable.ic_save_warning, "Internal Android Error", "Failed to request access to SD");
							}
					} else {
						String text = String.format("", volume.description, volume.path);

						AlertToast.showToastText(activity, R.drawable.ic_save_warning, activity.getString(R.string.permission_write_dialog), text);
						activity.openDocumentTree();
					}
				}
	}
}
