/*
 * Holds the registered storage drivers and the current browsing state, and builds each driver's
 * home panel. showDrivers keeps only the drivers flagged for the app's minimal or normal mode. For
 * each one it adds the driver's view and fills three sections: default paths, fast access entries
 * and saved login connections. Each section is shown only when the driver's capabilities allow it.
 * Item clicks go to listener objects built from this home, the entry and the driver. setSelection
 * and connect record the active driver and open a folder in the file list fragment or, when there
 * is none, in the folder browser.
 */
package br.com.telbetix.leitor_manga.filesystem;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import actions.FastAccessLongClickListener;
import app.login.ErrorCodeException;
import app.ui.list.ActionClickListener;
import app.ui.list.FolderTreeClickListener;
import app.ui.list.ItemClickListener;
import app.ui.list.ItemLongClickListener;
import app.ui.listeners.ActionClickListener2;
import app.model.SourceType;
import app.filesystem.smb.GoogleDriveFileSystem;
import app.filesystem.smb.LocalFileSystem;
import app.filesystem.smb.SafFileSystem;
import app.filesystem.smb.SmbFileSystem;
import app.library.ui.FileListFragment;

public class FileManagerHome {
	

	public final Context context;
	/**
	 * Filled by addDriver without duplicates. Its order is the order in which showDrivers lays the
	 * drivers out, and the lookups return the first match.
	 */
	public final ArrayList<StorageDriver<?>> drivers = new ArrayList<>();

	/**
	 * When false, fast access items get no long-click listener even if the driver has
	 * FAST_ACCESS_EDIT.
	 */
	public boolean fastAccessEditable = true;

	//region public enums
	public enum Capability {
		MULTI_INSTANCE,
		DEFAULT_PATHS, //Have pre-defined locations to browse the files
		FAST_ACCESS, //Can show Fast Access widget and capabilities
		FAST_ACCESS_ADD, FAST_ACCESS_EDIT,
		REQUIRES_LOGIN, //When user needs to enter credentials
		REQUIRES_DOWNLOAD,

		FOLDER_OPTIONS, FILE_OPTIONS,
		SUPPORT_LIBRARY_FILE, SUPPORT_LIBRARY_FOLDER,

		SUPPORT_IMAGE_READ,

		CREATE,
		DELETE,
		RENAME,
		GET_TYPE,
		GET_LAST_MODIFIED,
		LIST_CHILDREN,
		READ_CONTENT,
		URI,
		WRITE_CONTENT,
		APPEND_CONTENT,
		RANDOM_ACCESS_READ,
		RANDOM_ACCESS_WRITE,
		MINIMAL_MODE, NORMAL_MODE, //Provider should only show while in Minimal/Normal mode
		REQUIRES_PRO,
	}

	/**
	 * Carries the connection fields of ProviderAccount without autoLogin, basePath, password or
	 * token.
	 */
	public static final class ProviderAccountDraft {
		public SourceType providerType;
		public int rowId = 0;
		public String name;
		public String host;
		public String path;
		public int port;
		public String user;
	}

	public static final class ProviderAccount {
		public SourceType providerType;
		public int rowId = 0;
		public String name;
		public String host;
		public String path;
		public int port;
		public String user;
		public boolean autoLogin = false;
		public String basePath;
		public String password;
		public String token;


		/**
		 * Returns null for a null or empty password, and also when any cipher step throws, because
		 * the exception is only printed. Otherwise the result is the hex of the random IV that the
		 * cipher picks on init, followed by the hex of the ciphertext. For example, a five-byte
		 * password is padded to one 16-byte block, so the output encodes a 16-byte IV and 16 bytes
		 * of ciphertext. The IV is kept as a prefix because decryption in CBC mode needs it.
		 */
		public final String encryptPassword() {
			if (password == null) {
				return null;
			}

			String encryptedString = null;
			try {
				if (!password.isEmpty()) {
					SecretKey key = Utils.getOrCreateAesKey();
					Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
					cipher.init(Cipher.ENCRYPT_MODE, key);

					byte[] encryptedPassword = cipher.doFinal(password.getBytes());
					encryptedString = Utils.toHex(cipher.getIV()) + Utils.toHex(encryptedPassword);
				}
			} catch (NoSuchAlgorithmException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidKeyException e) {
				e.printStackTrace();
			}

			return encryptedString;
		}

		@Override
		public final boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ProviderAccount that = (ProviderAccount) o;
			// Every field is compared, password and token included, and hashCode hashes the same
			// set, so equal accounts hash alike.
			return rowId == that.rowId &&
							port == that.port &&
							autoLogin == that.autoLogin &&
							providerType == that.providerType &&
							Objects.equals(name, that.name) &&
							Objects.equals(host, that.host) &&
							Objects.equals(path, that.path) &&
							Objects.equals(user, that.user) &&
							Objects.equals(basePath, that.basePath) &&
							Objects.equals(password, that.password) &&
							Objects.equals(token, that.token);
		}

		@Override
		public final int hashCode() {
			return Objects.hash(rowId, providerType, name, host, path, port, user, autoLogin, basePath, password, token);
		}
	}

	public static final class PathEntry {
		public SourceType providerType;
		public int position;
		public int count;
		public String name;
		public String path;
	}

	// endregion

	public FileItem currentRoot;
	/**
	 * Set by setSelection and connect. connect builds it from the account and the source string,
	 * not from the opened path.
	 */
	public FileItem currentFile;
	public StorageDriver<?> driver;

	public FileListFragment pendingFragment;
	/**
	 * When set, it takes priority over browser in both setSelection and connect.
	 */
	public FileListFragment fragment;
	/** The folder browser this home serves, when it is not the file list's. */
	public AdvancedFilePickerBrowser browser;

	public FileManagerHome (Context context) {
		this.context = context;
	}

	public FileManagerHome (AdvancedFilePickerBrowser browser, Context context) {
		this.browser = browser;
		this.context = context;
	}

	public final void showDefaultPaths(StorageDriver<?> driver) {
		// Nothing is removed first, so the index lookup further down matches the inflated items
		// only while this group starts out empty.
		ViewGroup defaultPathView = driver.providerView.findViewById(R.id.files_default_path);

		if (!driver.getCapabilities().contains(Capability.DEFAULT_PATHS)) {
			defaultPathView.setVisibility(View.GONE);
			return;
		}

		ArrayList<FileItem> entries = driver.listRoots();
		// With no roots the group is hidden, but the divider below is still appended.
		defaultPathView.setVisibility(entries.size() == 0 ? View.GONE : View.VISIBLE);

		//Add the entries to the list
		for (int i=0, maxI = entries.size(); i<maxI; i++) {
			FileItem entry = entries.get(i);
			// Inflating with a parent attaches the new row and returns the parent, so the row is
			// fetched back by index.
			LayoutInflater.from(context).inflate(R.layout.file_manager_home_item_fast, defaultPathView);
			TextView itemView = (TextView)defaultPathView.getChildAt(i);
			itemView.setText(entry.name);
			// The entry's icon is the left drawable; 0 leaves the other sides empty.
			itemView.setCompoundDrawablesWithIntrinsicBounds(entry.iconRes, 0, 0, 0);

			// The last argument (2) is passed through to the listener unchanged.
			itemView.setOnClickListener(new ActionClickListener(this, entry, driver, 2));
		}

		//View with data separation
		LinearLayout cardSeparator = new LinearLayout(new ContextThemeWrapper(context, R.style.DividerStyle));
		defaultPathView.addView(cardSeparator);
	}

	public final void showFastAccess(StorageDriver<?> driver) {
		ViewGroup fastAccessView = driver.providerView.findViewById(R.id.local_files_fast_access_items);
		// The group is cleared first, so calling this again after a delete rebuilds the list
		// instead of adding duplicates.
		fastAccessView.removeAllViews();
		if (!driver.getCapabilities().contains(Capability.FAST_ACCESS)) {
			fastAccessView.setVisibility(View.GONE);
			driver.providerView.findViewById(R.id.local_files_add_fast_access).setVisibility(View.GONE);
			return;
		}

		ArrayList<FileItem> entries = driver.listRecent();
		fastAccessView.setVisibility(entries.size() == 0 ? View.GONE : View.VISIBLE);
		// The add button is hidden here and shown again below only for drivers with
		// FAST_ACCESS_ADD.
		driver.providerView.findViewById(R.id.local_files_add_fast_access).setVisibility(View.GONE);

		//Add the entries to the list
		for (int i=0, maxI = entries.size(); i<maxI; i++) {
			FileItem entry = entries.get(i);
			LayoutInflater.from(context).inflate(R.layout.file_manager_home_item_fast, fastAccessView);
			TextView itemView = (TextView)fastAccessView.getChildAt(i);
			itemView.setText(entry.name);
			itemView.setCompoundDrawablesWithIntrinsicBounds(entry.iconRes, 0, 0, 0);

			itemView.setOnClickListener(new FolderTreeClickListener(this, entry, driver, 1));
			if (driver.getCapabilities().contains(Capability.FAST_ACCESS_EDIT) && fastAccessEditable) {
				itemView.setOnLongClickListener(new FastAccessLongClickListener(this, entry, driver));
			}
		}

		//Add the "add" button
		if (driver.getCapabilities().contains(Capability.FAST_ACCESS_ADD)) {
			driver.providerView.findViewById(R.id.local_files_add_fast_access).setVisibility(View.VISIBLE);
			driver.providerView.findViewById(R.id.local_files_add_fast_access).setOnClickListener(new app.ui.listeners.ActionClickListener(driver, 5));
		}
	}

	public final void showProviderLogins(StorageDriver<?> driver) {
		ViewGroup loginArea = driver.providerView.findViewById(R.id.provider_login);
		// Cleared first for the same reason as the fast access list, since
		// DeleteConnectionListener calls this again after removing a row.
		loginArea.removeAllViews();
		if (!driver.getCapabilities().contains(Capability.REQUIRES_LOGIN)) {
			loginArea.setVisibility(View.GONE);
			return;
		}

		List<ProviderAccount> connections = driver.getConnections();
		// With no saved connections the list area is hidden, but the add button below is still
		// shown because the driver needs a login.
		loginArea.setVisibility(connections.size() == 0 ? View.GONE : View.VISIBLE);

		//Add the entries to the list
		for (int i=0, maxI = connections.size(); i<maxI; i++) {
			ProviderAccount connection = connections.get(i);
			LayoutInflater.from(context).inflate(R.layout.file_manager_home_item_fast, loginArea);
			TextView connectionView = (TextView)loginArea.getChildAt(i);
			// Labels each connection as "name (host)"; a connection named "NAS" on host "server"
			// reads "NAS (server)".
			connectionView.setText(String.format("%s (%s)", connection.name, connection.host));
			connectionView.setCompoundDrawablesWithIntrinsicBounds(driver.getProviderInfo().count, 0, 0, 0);

			connectionView.setOnClickListener(new ItemClickListener(this, connection, driver, 2));
			connectionView.setOnLongClickListener(new ItemLongClickListener(this, connection, driver, 2));
		}

		//Add the "add" button
		driver.providerView.findViewById(R.id.provider_login_add).setVisibility(View.VISIBLE);
		driver.providerView.findViewById(R.id.provider_login_add).setOnClickListener(new ActionClickListener2(driver, 9));
	}


	public void setSelection(final FileItem file, StorageDriver<?> driver) {
		// A null driver is ignored and leaves the current driver and file untouched.
		if (driver == null) {
			return;
		}

		this.driver = driver;
		currentFile = file;

		if (fragment != null) {
			fragment.openFolder(file);
		} else if (browser != null) {
			browser.showFolder(file);
		}
	}

	public final StorageDriver getMultiInstanceDriver() {
		for (StorageDriver<?> driver : drivers) {
			// Returns the first LocalFileSystem instance, or null when none is registered.
			if (LocalFileSystem.class.isInstance(driver)) {
				return driver;
			}
		}
		return null;
	}

	public final StorageDriver<?> findDriverByKey(String key) {
		for (StorageDriver<?> driver : drivers) {
			// Matches the key against each driver's provider info path; the first match wins and
			// an unknown key gives null.
			if (driver.getProviderInfo().path.equals(key)) {
				return driver;
			}
		}
		return null;
	}


	public final void addDriver(StorageDriver<?> driver) {
		if (!drivers.contains(driver)) {
			// The driver gets a back-reference to this home before it joins the list.
			driver.providerInfo = this;
			drivers.add(driver);
		}
	}

	public final void showDrivers(ViewGroup driverParent) {
		boolean isMinimalMode = KuroReaderApp.getInstance().isMinimalMode();

		for (StorageDriver<?> driver : drivers) {
			List<Capability> capabilities = driver.getCapabilities();
			// A driver that carries neither mode flag is never shown.
			if ((isMinimalMode ? capabilities.contains(Capability.MINIMAL_MODE) : capabilities.contains(Capability.NORMAL_MODE))) {
				//This driver is included for this mode
				driver.addProviderView(driverParent);

				// addProviderView runs before these three calls, and each of them looks up its
				// widgets inside driver.providerView.
				showDefaultPaths(driver);
				showFastAccess(driver);
				showProviderLogins(driver);
			}
		}
	}

	public final void refresh() throws ErrorCodeException {
		// Requires that setSelection or connect has set the active driver first.
		driver.isConnected();
	}

	public final ArrayList<FileItem> listChildren(FilterOptions filter) throws ErrorCodeException {
		// Returns null rather than an empty list when no driver or root is set, so callers must
		// check for null.
		if (driver == null || currentRoot == null) {
			return null;
		}
		return driver.listFiles2(currentRoot, filter);
	}

	public final void connect(final ProviderAccount account, final StorageDriver<?> driver, final String path, final String source) {
		// The account is stored on the driver before any folder is opened, so the driver works
		// with these credentials.
		driver.connection = account;
		//Make sure the driver is active for the path
		this.driver = driver;

		currentFile = FileItem.create(driver.getProviderInfo().providerType.id, account, source);

		if (fragment != null) {
			fragment.requireActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// FileManagerHome.this.driver is read when the task runs on the UI thread. A
					// second connect that runs before this task would make it use the newer
					// driver.
					fragment.openFolder(FileItem.create(FileManagerHome.this.driver.getProviderInfo().providerType.id, account, path));
				}
			});
		}
	}

	public final void registerDrivers() {
		// The registration order is the order in which showDrivers shows the drivers.
		addDriver(new LocalFileSystem(context));
		addDriver(new SafFileSystem(context));
		addDriver(new SmbFileSystem(context));
		addDriver(new GoogleDriveFileSystem(context));
	}
}
