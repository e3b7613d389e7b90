/*
 * Main screen of the reader, reached on every launch. onCreate sends a first run to
 * FirstSetupActivity and a fresh start to checkPermissions, which either opens
 * PermissionManagerActivity or runs StartupTask on a worker thread. A restored instance goes
 * straight to setupAuthentication, which shows an unlock prompt or calls initViews. initViews
 * builds a three-page pager (history, library, files), and updateFragments rebuilds the side
 * drawer for whichever page is current. Back handling, the menu key and drag-and-drop of a file
 * onto the root view, which opens ViewerActivity, all work through that pager, the fragment back
 * stack and the backAllowed flag.
 */
package br.com.telbetix.leitor_manga;

import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.listeners.PostedUiRunnable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.list.LibraryAdapter3;
import app.base.BaseActivity;
import androidx.core.content.ContextCompat;
import app.folders.FolderManager;
import app.library.ui.BaseMenuFragment;
import app.library.ui.ComicCategoryFragment;
import app.library.ui.FileListFragment;
import app.library.ui.HistoryFragment;
import app.library.ui.LibraryFragment;
import app.library.ui.LibraryFragment2;
import app.library.ui.VersionLabelThread;
import app.ui.listeners.ActionClickListener;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.ButtonClickListener;
import app.ui.listeners.MultiCallbackDispatcher;
import app.ui.listeners.MultiClickListener;
import app.ui.listeners.StartupTask;
import app.folders.ComicItem;
import app.util.StoragePaths;
import tables.ErrorCodeTables;
import app.ui.VerticalTabPageListener;

import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.ExtendedViewPager;
import br.com.telbetix.leitor_manga.views.widget.IconButton;
import br.com.telbetix.leitor_manga.views.widget.VerticalTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class FlexMainActivity extends BaseActivity implements View.OnDragListener {
	public static final int INITIAL_PAGE = 0;

	/**
	 * Key under which onSaveInstanceState stores navItemId and onCreate reads it back on the
	 * restore path.
	 */
	public String navItemKey = "nav_item_current";
	/**
	 * Set by initViews from "default_mode": 0 gives last_read, 2 gives files, and any other value
	 * gives library.
	 */
	public int navItemId;
	public ConstraintLayout dropView;
	public ExtendedViewPager viewPager;
	public KuroReaderApp app;
	/**
	 * Starts true and turns false once the unlock succeeds or is skipped; onBackPressed calls the
	 * default back behaviour first only while it is still true.
	 */
	public boolean backAllowed = true;
	public ContentSlideView slideView;
	public BiometricPrompt biometricPrompt;

	/**
	 * Prompts only when the "app_authentication" preference is on, the API level is 23 or higher
	 * and the keyguard reports a secure device; in every other case the views are built at once.
	 */
	public final void setupAuthentication() {
		boolean authenticationEnabled = settings.getBooleanPref("app_authentication", false);
		if (authenticationEnabled && Build.VERSION.SDK_INT >= 23 && ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure()) {
			Executor executor = ContextCompat.getMainExecutor(getApplicationContext());
			// The main executor makes the prompt callbacks run on the UI thread, so they can touch
			// views directly.
			biometricPrompt = new BiometricPrompt(FlexMainActivity.this, executor, new ActionHandler() {
				@Override
				public void onAuthenticationError(int errorCode, CharSequence errString) {
					// Both views are checked for null before use; the progress spinner is hidden
					// so the retry button is what remains on screen.
					if(findViewById(R.id.authenticate_app) != null) {
						findViewById(R.id.authenticate_app).setVisibility(View.VISIBLE);
						findViewById(R.id.authenticate_app).setOnClickListener(new ActionClickListener2(this, 2));
					}
					if(findViewById(R.id.splash_progress) != null)
						findViewById(R.id.splash_progress).setVisibility(View.GONE);
				}

				@Override
				public void onAuthenticationFailed() {

				}

				@Override
				public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
					// Back is turned off before the UI work is posted, matching the no-prompt
					// branch below.
					backAllowed = false;
					runOnUiThread(new PostedUiRunnable(FlexMainActivity.this, 5));
				}
			});

			BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
			promptInfoBuilder.setTitle(getString(R.string.app_name));
			promptInfoBuilder.setSubtitle(getString(R.string.unlock_app_message));
			// Allows either the device PIN/pattern or a weak biometric; no negative button text is
			// set, which androidx.biometric requires when DEVICE_CREDENTIAL is allowed.
			promptInfoBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL | BiometricManager.Authenticators.BIOMETRIC_WEAK);
			BiometricPrompt.PromptInfo promptInfo = promptInfoBuilder.build();
			biometricPrompt.authenticate(promptInfo);
		}
		else {
			backAllowed = false;
			initViews();
		}
	}

	/**
	 * Expects the content view set in onCreate; the drawer_buy_pro, lear_pro_button,
	 * btn_open_external and drop_icon views are used without null checks.
	 */
	public final void initViews() {
		findViewById(R.id.drawer_buy_pro).setVisibility(View.VISIBLE);
		findViewById(R.id.lear_pro_button).setOnClickListener(new ButtonClickListener(this, 0));
		dropView = (ConstraintLayout) findViewById(R.id.drop_view);

		findViewById(R.id.root_view).setOnDragListener(this);
		slideView = findViewById(R.id.slide_view);

		findViewById(R.id.btn_open_external).setOnClickListener(new ButtonActionListener(this, 1));
		if(findViewById(R.id.menu_button2) != null)
			findViewById(R.id.menu_button2).setOnClickListener(new ActionClickListener(this, 1));

		// The stored library mode is handed to the new LibraryFragment as its "param_mode"
		// argument.
		int mode = KuroReaderApp.getInstance().prefs.prefs.getInt("lib_mode", 0);
		LibraryFragment library = new LibraryFragment();
		Bundle args = new Bundle();
		args.putInt("param_mode", mode);
		library.setArguments(args);

		FileListFragment files = new FileListFragment();

		// reuse an already attached history fragment if there is one
		HistoryFragment history = null;
		// Only the history page is looked up here; the library and files pages are always new
		// instances.
		List<Fragment> attachedFragments = getSupportFragmentManager().getFragments();
		for(int i = 0; i < attachedFragments.size(); i++) {
			if(attachedFragments.get(i) instanceof HistoryFragment) {
				history = (HistoryFragment) attachedFragments.get(i);
				break;
			}
		}
		if(history == null)
			history = new HistoryFragment();

		// The sync button's listener is given the library fragment built above.
		if(findViewById(R.id.btn_gdrive_sync) != null)
			findViewById(R.id.btn_gdrive_sync).setOnClickListener(new MultiClickListener(this, library, 1));

		VerticalTabLayout tabLayout = findViewById(R.id.librarySelectionTab);
		viewPager = findViewById(R.id.viewpager);
		// A limit of 4 covers all three pages, so every page fragment stays attached.
		// updateFragments and onBackPressed find them through getSupportFragmentManager().getFragments().
		viewPager.setOffscreenPageLimit(4);
		viewPager.setClipToOutline(true);
		tabLayout.hasPendingSelection = true;
		tabLayout.viewPager = viewPager;
		viewPager.addOnPageChangeListener(new VerticalTabPageListener(tabLayout));
		tabLayout.setOnSelectionChangeListener(new MultiCallbackDispatcher(this, 1));

		MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
		// Insertion order fixes the page indices: 0 history, 1 library, 2 files. updateFragments,
		// onBackPressed and the "default_mode" mapping below all rely on these numbers.
		adapter.fragments.add(history);
		adapter.fragments.add(library);
		adapter.fragments.add(files);

		viewPager.setAdapter(adapter);
		// Every page change rebuilds the drawer for the new page.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int px) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageSelected(int page) {
				updateFragments();
			}
		});

		// "default_mode" is stored as a string; the default "1" opens the library, and a
		// non-numeric value would make parseInt throw NumberFormatException.
		viewPager.setCurrentItem(Integer.parseInt(KuroReaderApp.getInstance().prefs.prefs.getString("default_mode", "1")));
		// The pager reports no change for its first page, so the tabs are told which page it opened on.
		tabLayout.setSelectedIndex(viewPager.getCurrentItem());

		// Same preference parsed again: for example "2" gives R.id.files, while "1" or any other
		// value except 0 gives R.id.library.
		int currentMode = Integer.parseInt(KuroReaderApp.getInstance().prefs.prefs.getString("default_mode", "1"));
		navItemId = currentMode == 0 ? R.id.last_read : currentMode == 2 ? R.id.files : R.id.library;

		if(findViewById(R.id.splash_screen) != null)
			findViewById(R.id.splash_screen).setVisibility(View.GONE);

		// The splash is first hidden, then removed from the root view.
		if(findViewById(R.id.root_view) != null)
			((ViewGroup) findViewById(R.id.root_view)).removeView(findViewById(R.id.splash_screen));

		// Releases the lock set in onCreate on a fresh start.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// Needed because onPageSelected does not fire for the page the pager starts on.
		updateFragments();
	}

	/**
	 * Walks every attached fragment, but only the one whose type matches the current page index
	 * gets its drawer rebuilt; selectDrawerItem is called on every BaseMenuFragment whatever the
	 * page.
	 */
	public final void updateFragments() {
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		for(Fragment fragment : fragmentList) {
			if(fragment instanceof FileListFragment && viewPager.getCurrentItem() == 2) {
				FileListFragment fmFragment = ((FileListFragment) fragment);
				ViewGroup drawer = fmFragment.getSecondMenu();
				if(drawer != null) {
					// Clearing before inflating keeps repeated calls from stacking copies of
					// drawer_files.
					drawer.removeAllViews();
					LayoutInflater.from(fmFragment.getContext()).inflate(R.layout.drawer_files, drawer);

					// Index 0 is read with no size check, so at least one storage volume must be
					// reported.
					ArrayList<StoragePaths.StorageVolumeInfo> storages = (ArrayList<StoragePaths.StorageVolumeInfo>) StoragePaths.getStorageVolumes(fmFragment.requireActivity());

					IconButton btnInternal = drawer.findViewById(R.id.btn_internal);
					btnInternal.setOnClickListener(fmFragment.viewClickListener);
					btnInternal.setText(storages.get(0).description);

					IconButton btnExternal;
					IconButton btnRemovable;
					drawer.findViewById(R.id.library_comics).setOnClickListener(fmFragment.viewClickListener);
					drawer.findViewById(R.id.library_downloads).setOnClickListener(fmFragment.viewClickListener);
					btnExternal = drawer.findViewById(R.id.btn_external);
					btnExternal.setOnClickListener(fmFragment.viewClickListener);

					btnRemovable = drawer.findViewById(R.id.btn_removable);
					btnRemovable.setOnClickListener(fmFragment.viewClickListener);

					IconButton btnHome = drawer.findViewById(R.id.btn_home);
					btnHome.setOnClickListener(fmFragment.viewClickListener);

					// With two volumes, for example, the external button takes volume 1's
					// description and the removable button is hidden.
					if(storages.size() >= 2)
						btnExternal.setText(storages.get(1).description);
					else
						btnExternal.setVisibility(View.GONE);

					if(storages.size() >= 3)
						btnRemovable.setText(storages.get(2).description);
					else
						btnRemovable.setVisibility(View.GONE);

					// Minimal mode hides every storage and library shortcut and both dividers,
					// leaving only the home button.
					if(KuroReaderApp.getInstance().isMinimalMode()) {
						btnInternal.setVisibility(View.GONE);
						btnExternal.setVisibility(View.GONE);
						btnRemovable.setVisibility(View.GONE);
						drawer.findViewById(R.id.library_comics).setVisibility(View.GONE);
						drawer.findViewById(R.id.library_downloads).setVisibility(View.GONE);
						drawer.findViewById(R.id.divider1).setVisibility(View.GONE);
						drawer.findViewById(R.id.divider2).setVisibility(View.GONE);
					}
				}
			}
			else if(fragment instanceof LibraryFragment && viewPager.getCurrentItem() == 1) {
				LibraryFragment libFragment = ((LibraryFragment) fragment);
				libFragment.setupDrawer();
				// The array is indexed by ErrorCodeTables.ordinal(libraryMode), so that value must
				// fall in 0..5 and this order must match it.
				int[] ids = new int[] { R.id.menu_all_comics, R.id.menu_author, R.id.menu_year,
						R.id.menu_series, R.id.menu_folder, R.id.menu_collection };

				View drawer = libFragment.getSecondMenu();
				if(drawer != null) {
					// Every mode button is unchecked first, so only the current mode's button ends
					// up checked.
					for(int i = 0; i < ids.length; ++i) {
						if (drawer.findViewById(ids[i]) != null)
							((IconButton) drawer.findViewById(ids[i])).setChecked(false);
					}
					if (drawer.findViewById(ids[ErrorCodeTables.ordinal(libFragment.libraryMode)]) != null)
						((IconButton) drawer.findViewById(ids[ErrorCodeTables.ordinal(libFragment.libraryMode)]))
								.setChecked(true);
				}
			}
			else if(fragment instanceof HistoryFragment && viewPager.getCurrentItem() == 0) {
				HistoryFragment historyFragment = (HistoryFragment) fragment;
				// Started each time the history page becomes current.
				new VersionLabelThread(historyFragment).start();
			}
			if(fragment instanceof BaseMenuFragment)
				((BaseMenuFragment) fragment).selectDrawerItem(viewPager.getCurrentItem());
		}
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getSource() != InputDevice.SOURCE_MOUSE) {
				onBackPressed();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				// Menu toggles the slide view: it closes when locked and opens otherwise; the
				// event still goes on to super.
				if( slideView != null) {
					if(slideView.locked)
						slideView.close();
					else
						slideView.open();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onBackPressed() {
		if(backAllowed)
			super.onBackPressed();
        int fragIndex = getSupportFragmentManager().getBackStackEntryCount();

        if (fragIndex > 0) {
			FragmentManager fragList = getSupportFragmentManager();
			if(fragList.getBackStackEntryCount() != 0) {
				// Only the top back-stack entry is inspected, by name, and the fragment is then
				// looked up under the same tag.
				if (fragList.getBackStackEntryAt(fragList.getBackStackEntryCount() - 1).getName() != null && fragList.getBackStackEntryAt(fragList.getBackStackEntryCount() - 1).getName().equals("ComicCategoryExpandedFragment")) {
					ComicCategoryFragment categoryFragment =(ComicCategoryFragment) getSupportFragmentManager().findFragmentByTag("ComicCategoryExpandedFragment");
					boolean handled = false;
					if (categoryFragment.actionMode) {
						categoryFragment.setActionMode(false);
						handled = true;
					}
					if (handled)
						return;
				} else if (fragList.getBackStackEntryAt(fragList.getBackStackEntryCount() - 1).getName() != null && fragList.getBackStackEntryAt(fragList.getBackStackEntryCount() - 1).getName().equals("ComicListFolderTreeExpandFragment")) {
					LibraryFragment2 folderFragment = (LibraryFragment2) getSupportFragmentManager().findFragmentByTag("ComicListFolderTreeExpandFragment");
					boolean handled = false;
					if (folderFragment.actionModeActive) {
						folderFragment.setActionMode(false);
						handled = true;
					} else if (folderFragment.openedFolder != folderFragment.currentFolder) {
						handled = true;
						// get parent folder
						String parentFolder = folderFragment.openedFolder.path;
						ComicItem object = null;
						// Example: "comics/manga/" loses its trailing slash, gains a leading one
						// to become "/comics/manga", and is cut at its last slash to "/comics";
						// "/a" gives "/", and paths shorter than two characters give null.
						if (parentFolder != null && parentFolder.length() >= 2) {
							// remove last slash
							if(parentFolder.charAt(parentFolder.length() - 1) == '/')
								parentFolder = parentFolder.substring(0, parentFolder.length() - 1);
							// add initial slash if needed
							if(parentFolder.charAt(0) != '/')
								parentFolder = "/" + parentFolder;
							// get parent path
							int lastSlash = parentFolder.lastIndexOf('/');
							if (lastSlash != -1) {
								if(lastSlash == 0)
									parentFolder = "/";
								else
									parentFolder = parentFolder.substring(0, lastSlash);
							}
							else
								parentFolder = null;
						} else
							parentFolder = null;
						// A null parent, or one equal to the tree root's path, reloads the root;
						// otherwise the parent is taken from allFolders by path.
						if(parentFolder != null && !parentFolder.equals(folderFragment.currentFolder.path)) {
							for(ComicItem obj: folderFragment.allFolders) {
								if(parentFolder.equals(obj.path)) {
									object = obj;
									break;
								}
							}
							// A parent missing from allFolders is made into a placeholder item
							// with id -1, count 0 and its last path segment as name.
							if(object == null) {
								object = new ComicItem();
								object.id = -1;
								object.count = 0;
								object.name = Utils.getLastPathSegment(parentFolder);
								object.path = parentFolder;
							}
							folderFragment.loadFolderContents(object);
						}
						else
							folderFragment.loadFolderContents(folderFragment.currentFolder);
					}
					if (handled)
						return;
				}
			}
            getSupportFragmentManager().popBackStack();
        } else {
			// With an empty back stack only the fragment for the current page reacts: files
			// returns to a previous folder, library leaves selection mode, and if neither consumes
			// the press, or the page is history, the default back runs.
			List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
			for (Fragment fragment : fragmentList) {
				if (fragment instanceof FileListFragment && viewPager.getCurrentItem() == 2) {
					FileListFragment fmFragment = ((FileListFragment) fragment);
					if (fmFragment.recoverCurrentFolder())
						continue;
				} else if (fragment instanceof LibraryFragment && viewPager.getCurrentItem() == 1) {
					LibraryFragment libFragment = ((LibraryFragment) fragment);
					boolean handled = false;
					if (libFragment.actionModeActive) {
						libFragment.setActionMode(false);
						((LibraryAdapter3) libFragment.adapter).clearSelection();
						((LibraryAdapter3) libFragment.adapter).refreshCheckboxes();
						handled = true;
					}
					if (handled)
						continue;
				}
				else if(!(fragment instanceof HistoryFragment) || viewPager.getCurrentItem() != 0) {
					continue;
				}
				super.onBackPressed();
			}
		}
    }
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.beta_main_activity);

        // "first_time_app" defaults to true, so a run with no stored value goes to setup and this
        // activity finishes.
        if(settings.getBooleanPref("first_time_app", true)) {
			KuroReaderApp.getInstance();
			startActivity(new Intent(FlexMainActivity.this, FirstSetupActivity.class));
			finish();
		}
		else if (savedInstanceState == null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			checkPermissions();
		} else {
            // A restored instance skips the permission check and StartupTask and goes straight to
            // the unlock step.
            navItemId = savedInstanceState.getInt(navItemKey);
			app = KuroReaderApp.getInstance();
			setupAuthentication();
        }
    }
	
	@Override
    public final void onResume() {
        super.onResume();

		// app is assigned once StartupTask has loaded the items, or on the restore path in onCreate.
		if(app != null) {
			boolean recreate = false;

			// Both stored paths must be non-null here; any change in the preferences replaces the
			// stored value and recreates the activity once.
			if (!app.sdCardPath.equals(app.prefs.getSdCardPath())) {
				app.sdCardPath = app.prefs.getSdCardPath();
				recreate = true;
			}
			if (!app.storageRoot.equals(app.prefs.getStorageRoot())) {
				app.storageRoot = app.prefs.getStorageRoot();
				recreate = true;
			}

			if (recreate) {
				recreate();
			}
		}
    }

	/**
	 * Below API 23 nothing is checked; from 23 to 29 both storage permissions are required; from
	 * 30 a storage mode must be chosen first. Example: on API 29 with read granted and write
	 * denied the list has one entry, so the permission screen opens.
	 */
	public final void checkPermissions() {
		boolean permissionsOk = false;
		if(Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 30) {
			permissionsOk = true;
			List<String> permissionsNeeded = new ArrayList<>();
			if(checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				permissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				permissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if(permissionsNeeded.size() != 0)
				permissionsOk = false;
		}
		else
			permissionsOk = true;

		if(Build.VERSION.SDK_INT >= 30) {
			if(KuroReaderApp.getInstance().prefs.getBooleanPref("storage_mode_defined", false)) {
				// "minimal_mode" defaults to true; when it is off, full mode needs all-files
				// access.
				if(!KuroReaderApp.getInstance().prefs.getBooleanPref("minimal_mode", true)) {
					permissionsOk = Environment.isExternalStorageManager();
				}
				else {
					// In minimal mode every saved folder path must still be permitted, otherwise
					// the SAF migration screen opens and this activity finishes.
					FolderManager fm = new FolderManager();
					boolean ok = fm.allPathsPermitted();
					if(!ok)   {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClass(FlexMainActivity.this, SAFMigrationAndroid11Activity.class);
						startActivity(intent);
						finish();
					}
				}
			}
			else
				permissionsOk = false;
		}

		if(!permissionsOk) {
            // The result comes back in onActivityResult under request code 112.
            startActivityForResult(new Intent(FlexMainActivity.this, PermissionManagerActivity.class), 112);
		}
		else {
			// The item loading runs on a separate thread, off the UI thread.
			new Thread(new StartupTask(this)).start();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 112) {
			if (resultCode == RESULT_OK) {
	   			checkPermissions();
			} else {
				finish();
			}
		}
		else if(requestCode == 113 && resultCode == RESULT_OK && data != null && data.getDataString() != null) {
			Intent viewer = new Intent(Intent.ACTION_VIEW);
			viewer.setClass(FlexMainActivity.this, ViewerActivity.class);
			viewer.setData(data.getData());
			startActivity(viewer);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public final boolean onDrag(View v, DragEvent event) {
		int action = event.getAction();
		switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				dropView.setVisibility(View.VISIBLE);
				updateDropIcon(true, R.drawable.droppable_dash);
				break;

			case DragEvent.ACTION_DRAG_ENTERED:
				updateDropIcon(false, R.drawable.drop);
				break;

			case DragEvent.ACTION_DRAG_EXITED:
				updateDropIcon(true, R.drawable.droppable_dash);
				break;

			case DragEvent.ACTION_DRAG_ENDED:
				dropView.setVisibility(View.GONE);
				updateDropIcon(false, -1);
				break;
			case DragEvent.ACTION_DROP:
				// Permissions for the dragged URI are requested before it is read and passed on;
				// only the first clip item is opened.
				requestDragAndDropPermissions(event);
				ClipData.Item item = event.getClipData().getItemAt(0);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(FlexMainActivity.this, ViewerActivity.class);
				intent.setData(item.getUri());
				startActivity(intent);
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Stored before super so it is in the bundle that onCreate reads on restore.
		outState.putInt(navItemKey, navItemId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The icon is chosen by droppable, tinted with the theme's colorControlNormal, and its
	 * background set to resId, or cleared when resId is -1 as on drag end.
	 */
	public final void updateDropIcon(boolean droppable, int resId) {
		ImageView iconView = findViewById(R.id.drop_icon);
		iconView.setImageResource(droppable ? R.drawable.ic_drag : R.drawable.ic_drop);
		iconView.getDrawable().setTint(Utils.resolveThemeAttr(this, R.attr.colorControlNormal));
		if(resId > -1) {
			iconView.setBackgroundResource(resId);
		}
		else {
			iconView.setBackground(null);
		}
	}

	/**
	 * Callback of the unlock prompt. On an error its "authenticate_app" button goes to
	 * ActionClickListener2 case 2, which reaches the activity through this field.
	 */
	public class ActionHandler extends BiometricPrompt.AuthenticationCallback {
		public final FlexMainActivity activity = FlexMainActivity.this;
	}

	/**
	 * Shows the unlock prompt again, from the "authenticate_app" button.
	 */
	public final void performMainAction() {
		setupAuthentication();
	}

	/**
	 * Pages come from a list that initViews fills after construction, so the adapter must be
	 * populated before it is set on the pager.
	 */
	public final class MainPagerAdapter extends FragmentPagerAdapter {
		public final ArrayList fragments = new ArrayList<>();

		public MainPagerAdapter(FragmentManager fm) {
			// behavior flag 1: only the current fragment is resumed
			super(fm, 1);
		}

		/**
		 * FragmentPagerAdapter calls this only for positions with no fragment already in the
		 * FragmentManager, so restored pages are used in place of the list entries.
		 */
		@Override
		public Fragment getItem(int position) {
			return (Fragment)this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}
}
