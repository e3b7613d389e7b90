/*
 * Application subclass that holds process-wide state: the library database, folder entries, the
 * naturally sorted comic list, recents, the toolbar action registry and preferences, all reached
 * through the static instance. onCreate records the instance the system creates and starts
 * activity tracking, while getInstance fills the heavier fields on its first call. reloadItems and
 * ensureItemsLoaded build the lists under this object's lock, and the update methods patch entries
 * in place. attachBaseContext applies the saved locale before any of this runs, and log text
 * travels through a local broadcast to a receiver that writes a file.
 */
package br.com.telbetix.leitor_manga;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.base.LocaleContextWrapper;
import app.database.LibraryDatabase;
import app.folders.FolderEntry;
import app.folders.FolderManager;
import app.model.ComicBook;
import app.reader.actions.AutoCropMarginAction;
import app.reader.actions.BookInfoAction;
import app.reader.actions.BookmarkAction;
import app.reader.actions.CollectionAction;
import app.reader.actions.CoverEditAction;
import app.reader.actions.EditInfoAction;
import app.reader.actions.FavoriteAction;
import app.reader.actions.FitModeAction;
import app.reader.actions.PageModeButton;
import app.reader.actions.ReadModeButton;
import app.reader.actions.RemoveAction;
import app.reader.actions.SettingsButton;
import app.reader.actions.ShareButton;
import app.reader.actions.TocButton;
import app.util.ActivityTracker;
import app.util.AppPreferences;
import app.util.DeviceVerifier;
import app.util.LogReceiver;
import app.util.NaturalOrderComparator;
import app.toolbar.ActionDefinition;

import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class KuroReaderApp extends Application {

	/**
	 * Preference key for the device hash; getInstance writes a value under it only while none is
	 * stored.
	 */
	private static final String PREF_DEVICE_HASH = new String(new byte[] {});
	public static KuroReaderApp instance = null;
	public boolean initialized = false;
	public LibraryDatabase database;
	public ArrayList<FolderEntry> mangaSources;
	public ArrayList<ComicBook> sortedItems;
	public ArrayList<ComicBook> cachedItems;
	public ArrayList<FileItem> folderItems;
	public RequestManager fileManager;
	public String sdCardPath;
	public String storageRoot;
	public ActionDefinition typeRegistry;
	public AppPreferences prefs;
	public int currentPage = -1, lastPage = -1;
	public ArrayList<ComicBook> pendingItems;
	/**
	 * Reset to -1 by setPendingItems whenever a new pending list is set.
	 */
	public int pendingPosition = -1;
	public boolean logBroadcastEnabled = false;

	/**
	 * Returns the shared instance, creating one if onCreate has not stored it yet, then runs the
	 * one-time setup guarded by the initialized flag.
	 */
	public static KuroReaderApp getInstance() {

		if (instance == null) {
			synchronized (KuroReaderApp.class) {
				instance = new KuroReaderApp();
			}
		}

		KuroReaderApp app = instance;

		if (!app.initialized) {
			synchronized (app) {
				// Preferences must be built first, because the SD card path, the language and the
				// device hash check below all read from them.
				app.prefs = new AppPreferences(app.getApplicationContext());
				app.initialized = true;
				app.database = new LibraryDatabase(app.getApplicationContext());
				app.mangaSources = FolderManager.getEntries();
				app.fileManager = Glide.with(app.getApplicationContext());
				app.sdCardPath = app.prefs.getSdCardPath();
				app.storageRoot = app.prefs.getLanguage();
				app.prefs.getBooleanPref("minimal_mode", false);
				app.registerTypeAdapters();
				app.setupLogReceiver();

				// The hash is computed only when no value is stored, so later starts keep the
				// first stored hash.
				if (app.prefs.getStringPref(PREF_DEVICE_HASH, null) == null)
					app.prefs.putString(PREF_DEVICE_HASH, DeviceVerifier.getDeviceHash(app.getApplicationContext()));
			}

		}

		return instance;
	}
	
	/**
	 * Runs before the application context is usable, so the language is read straight from the
	 * default SharedPreferences rather than through AppPreferences.
	 */
	@Override
	public final void attachBaseContext(Context base) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);

		String language = prefs.getString("language", "system");

			Locale locale = null;

			// "system" or a missing value falls back to the device locale. Up to three characters
			// is treated as a language only, so "pt" gives Locale("pt"). Longer values take
			// characters 0–1 as the language and everything from index 3 as the country, so
			// "pt-BR" gives Locale("pt", "br").
			if (language != null && !language.equals("system")) {
				if (language.toLowerCase().length() <= 3)
					locale = new Locale(language.toLowerCase());
				else
					locale = new Locale(language.toLowerCase().substring(0, 2), language.toLowerCase().substring(3));
			} else
				locale = Locale.getDefault();

		super.attachBaseContext(LocaleContextWrapper.wrap(base, locale));
	}

	/**
	 * Starts the main activity in a fresh, cleared task and then ends the process, so the static
	 * instance and its cached lists are rebuilt from scratch on the next start.
	 */
	public final void restartApp() {
		Intent mStartActivity = new Intent(getApplicationContext(), FlexMainActivity.class);
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		getApplicationContext().startActivity(mStartActivity);
		Runtime.getRuntime().exit(0);
	}

	/**
	 * Queries the database with the subfolder and PDF filters against one snapshot of folder
	 * entries, sorts the result naturally, and stores that same snapshot as mangaSources so both
	 * fields agree.
	 */
	public final synchronized void reloadItems() {

		boolean scansubfolders = prefs.getBooleanPref("scan_subfolders", true);
		boolean includepdf = prefs.getBooleanPref("show_pdf", false);
		ArrayList<FolderEntry> entries = FolderManager.getEntries();
		sortedItems = database.getComicsFiltered(scansubfolders, includepdf, entries);
		Collections.sort(sortedItems, new NaturalOrderComparator());
		mangaSources = entries;

	}

	/**
	 * A null list means it has not been loaded yet, so each list is fetched once. The inner lock
	 * is the same monitor and re-enters without blocking.
	 */
	public final void ensureItemsLoaded() {
		synchronized (this) {
			if (sortedItems == null)
				reloadItems();

			if (cachedItems == null) {
				synchronized (this) {
					cachedItems = database.getRecents();
				}
			}
		}
	}

	/**
	 * ArrayList.clone is shallow: callers may reorder or filter the copy freely, but the ComicBook
	 * objects are shared with sortedItems.
	 */
	@SuppressWarnings("unchecked")
	public final ArrayList<ComicBook> getItemsCopy() {
		ensureItemsLoaded();
		return (ArrayList<ComicBook>) sortedItems.clone();
	}

	/**
	 * Minimal mode applies only on Android 11 (API R) and later; older versions always report
	 * false.
	 */
	public final boolean isMinimalMode() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? KuroReaderApp.getInstance().prefs.getBooleanPref("minimal_mode", false) : false;
	}

	/**
	 * The receiver appends to kts_log.txt in internal storage and listens for the same action
	 * string that broadcastLog sends, so the two strings must match. Failures are only printed.
	 */
	public final void setupLogReceiver() {
		try {
			LogReceiver logReceiver = new LogReceiver(getApplicationContext().getFilesDir().getAbsolutePath() + "/kts_log.txt");
			IntentFilter intentFilter = new IntentFilter("br.com.telbetix.leitor_manga.LOG_SERVICE");
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(logReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers each reader toolbar action class with the integer that ActionDefinition.register
	 * takes.
	 */
	public final void registerTypeAdapters() {
		typeRegistry = new ActionDefinition();
		typeRegistry.register(BookInfoAction.class, 2);
		typeRegistry.register(BookmarkAction.class, 2);
		typeRegistry.register(FitModeAction.class, 3);
		typeRegistry.register(PageModeButton.class, 3);
		typeRegistry.register(ReadModeButton.class, 3);
		typeRegistry.register(TocButton.class, 3);
		typeRegistry.register(SettingsButton.class, 3);
		typeRegistry.register(FavoriteAction.class, 1);
		typeRegistry.register(CoverEditAction.class, 1);
		typeRegistry.register(EditInfoAction.class, 1);
		typeRegistry.register(ShareButton.class, 1);
		typeRegistry.register(RemoveAction.class, 1);
		typeRegistry.register(CollectionAction.class, 1);
		typeRegistry.register(AutoCropMarginAction.class, 1);
	}

	/**
	 * Finds the element equal to item by ComicBook.equals and swaps in the new object at that
	 * index, so the sort position is kept. Does nothing if the list is not loaded or the item is
	 * absent.
	 */
	public final synchronized void updateItem(ComicBook item) {
		if (item != null && sortedItems != null) {
			int index = sortedItems.indexOf(item);
			if (index != -1 && index < sortedItems.size())
				sortedItems.set(index, item);
		}
	}

	public final void setPendingItems(ArrayList<ComicBook> items) {
		pendingItems = items;
		pendingPosition = -1;
	}

	public final void setFolderItems(ArrayList<FileItem> items) {
		folderItems = items;
	}

	/**
	 * Unlike updateItem, keeps the existing object and copies fields into it with updateFrom, so
	 * references held elsewhere see the change.
	 */
	public final synchronized void applyItemUpdate(ComicBook updated) {
		if (updated != null && sortedItems != null) {
			int index = sortedItems.indexOf(updated);
			if (index != -1 && index < sortedItems.size())
				if (sortedItems.get(index) != null)
					sortedItems.get(index).updateFrom(updated);
		}
	}

	/**
	 * Null or empty strings are dropped. Any other text is delivered to the receiver registered in
	 * setupLogReceiver.
	 */
	public final void broadcastLog(String string) {
		try {
			if (getApplicationContext() != null && string != null && string.length() != 0) {
				Intent intent = new Intent("br.com.telbetix.leitor_manga.LOG_SERVICE");
				intent.putExtra("log", string);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		// Only the first instance is recorded, so the activity tracker is registered once.
		if (instance == null) {
			instance = this;
			registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
		}
	}

	@Override
	public final void onLowMemory() {
		super.onLowMemory();
	}

}
