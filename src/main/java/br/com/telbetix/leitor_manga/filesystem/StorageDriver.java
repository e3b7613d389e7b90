/*
 * Base class for one storage backend; subclasses list roots, recent items and folder contents
 * under FilterOptions, open streams, rename, delete, and report capabilities and connection state.
 * The shared part keeps the Context, the active connection account and a provider header view.
 * loadConnection rebuilds a saved account from the connections table of the library database.
 * addProviderView inflates the header at most once per driver and takes its title from
 * getProviderInfo.
 */
package br.com.telbetix.leitor_manga.filesystem;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.database.LibraryDatabase;
import app.login.ErrorCodeException;
import app.util.ActivityTracker;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.Breadcrumb;
import br.com.telbetix.leitor_manga.utils.Utils;
import schema.BookmarkColumns;
import app.model.SourceType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class StorageDriver<T> {
	/**
	 * Holds either the given Context or the activity ActivityTracker reports as current when the
	 * no-argument constructor runs.
	 */
	public final Context context;
	public View providerView;
	/**
	 * Starts as an empty account rather than null, so getConnection returns an object before any
	 * connection is assigned.
	 */
	public FileManagerHome.ProviderAccount connection = new FileManagerHome.ProviderAccount();
	public FileManagerHome providerInfo;

	public StorageDriver() {
		this.context = ActivityTracker.getInstance().getCurrentActivity();
	}

	public StorageDriver(Context context) {
		super();
		this.context = context;
	}

	public abstract void load();

	public abstract void save();

	/**
	 * The default reads the item's deprecated isProtected flag; the method is not final, so
	 * subclasses can override it.
	 */
	public boolean isProtected(FileItem item) {
		return item.isProtected;
	}

	public abstract boolean delete(FileItem item) throws ErrorCodeException;

	public final FileManagerHome.ProviderAccount loadConnection(String id) {
		// Returns null without querying for a null id or "0", the connectionId a FileItem keeps
		// when no account is attached.
		if(id == null || id.equals("0")) {
			return null;
		}
		FileManagerHome.ProviderAccount connection = null;

		LibraryDatabase db = KuroReaderApp.getInstance().database;
		Cursor cursor = db.connectionsWriter.query("connections",
				BookmarkColumns.connectionsColumns, "_id = ?", new String[] { id }, null, null, null);

		// Only a single matching row builds an account; with no matching row the method returns
		// null.
		if(cursor.getCount() == 1) {
			cursor.moveToFirst();
			connection = new FileManagerHome.ProviderAccount();
			connection.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
			connection.providerType = SourceType.fromId(cursor.getInt(cursor.getColumnIndex("type")));
			connection.name = cursor.getString(cursor.getColumnIndex("name"));
			connection.host = cursor.getString(cursor.getColumnIndex("host"));
			connection.path = cursor.getString(cursor.getColumnIndex("host_ip"));
			connection.port = cursor.getInt(cursor.getColumnIndex("port"));
			connection.user = cursor.getString(cursor.getColumnIndex("start_path"));
			connection.autoLogin = cursor.getInt(cursor.getColumnIndex("anonymous")) == 1;
			connection.basePath = cursor.getString(cursor.getColumnIndex("username"));
			// The stored password is decrypted only for accounts without autoLogin; otherwise
			// password keeps whatever a new ProviderAccount starts with.
			if(!connection.autoLogin)
				connection.password = Utils.decryptAes(cursor.getString(cursor.getColumnIndex("password")));
			connection.token = cursor.getString(cursor.getColumnIndex("extra"));
		}
		// The cursor is closed on both paths before returning.
		cursor.close();
		return connection;
	}

	public abstract List<FileManagerHome.ProviderAccount> getConnections();

	public abstract Breadcrumb getBreadcrumb(FileItem item);

	public abstract List<FileManagerHome.Capability> getCapabilities();

	public abstract ArrayList<FileItem> listRoots();

	public abstract FileManagerHome.PathEntry getProviderInfo();

	public abstract ArrayList<FileItem> listRecent();

	public abstract InputStream openStream(FileItem item, boolean ignoreOffset) throws IOException, ErrorCodeException;

	public final FileManagerHome.ProviderAccount getConnection() {
		return connection;
	}

	public final void addProviderView(ViewGroup target) {
		// Returns at once if a view was already added, so repeated calls don't stack several
		// headers into target.
		if(this.providerView != null)
			return;

		// Inflated without a parent, so the view is attached only by the addView call below.
		View view = LayoutInflater.from(target.getContext()).
				inflate(R.layout.file_manager_home_provider, null);

		TextView title = view.findViewById(R.id.provider_title);

		title.setText(getProviderInfo().position);

		providerView = view;

		target.addView(view);
	}

	public abstract ArrayList<FileItem> listFiles2(FileItem path, FilterOptions options) throws
		ErrorCodeException;

	public abstract boolean isConnected() throws ErrorCodeException;

	public abstract boolean rename(FileItem item, String oldName, String newName) throws ErrorCodeException;

}
