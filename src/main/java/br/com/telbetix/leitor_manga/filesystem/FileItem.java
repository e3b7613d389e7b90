/*
 * Describes one entry of a storage listing (a local file, a directory or a remote item) and
 * converts it between string, Parcel and object forms. A path may end in a "?q=1&" marker whose
 * key=value pairs fill query, fileId and parentId. create, fromPath and parse all split that
 * marker off the same way. parse also strips a leading "key(id):" prefix, which is the form
 * serialize writes, so serialize output can be fed back to parse. getParent derives the enclosing
 * entry per type. Equality and hashing use type, path, size and isDirectory, while ordering uses
 * path alone.
 */
package br.com.telbetix.leitor_manga.filesystem;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.model.ComicBook;
import app.xml.EpubParser;
import br.com.telbetix.leitor_manga.utils.Utils;
import app.model.SourceType;
import saf.SafUriUtils;

import java.io.File;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Raw Comparable: compareTo casts its argument to FileItem, so comparing against any other type
 * throws ClassCastException.
 */
public final class FileItem implements Comparable, Parcelable {
	/**
	 * Source kind: getParent handles 0, 3, 4 and 5, and parse and serialize convert it to and from
	 * a SourceType key.
	 */
	public int type = 0;
	public int connectionId = 0;
	public String name;
	public long size;
	public boolean isDirectory = false;
	public boolean isImageArchive = false;
	public boolean isHidden = false;
	public boolean isSelectable = true;
	/** Whether the file can be written (set by the SMB listings). */
	public boolean canWrite = true;
	public long lastModified;
	public String path;
	public String extension;
	/**
	 * Text after the "?q=1&" marker, without the marker itself; null when the path had no marker.
	 */
	public String query;
	/**
	 * fileId and parentId hold the file_id and parent_id values from query; getParent hands
	 * parentId to the parent item as its fileId.
	 */
	public String fileId;
	public String parentId;
	public Uri uri;
	public int iconRes = -1;
	@Deprecated
	public boolean isProtected = false;

	public static FileItem create(int type, FileManagerHome.ProviderAccount connection, String path) {
		if(path == null)
			path = "/";

		String fileQuery = null;
		// The marker is 5 characters long, so pos + 5 starts the query: "/a/b?q=1&file_id=7"
		// splits into path "/a/b" and query "file_id=7".
		int pos = path.indexOf("?q=1&");

		if(pos != -1) {
			fileQuery = path.substring(pos + 5);
			path = path.substring(0, pos);
		}

		FileItem item = new FileItem();
		item.type = type;
		if(connection != null)
			item.connectionId = connection.rowId;
		item.name = Utils.getLastPathSegment(path);
		item.size = 0;
		// create always yields a directory with size 0, typed by the caller and tied to the
		// connection's rowId when one is given.
		item.isDirectory = true;
		item.lastModified = 0;
		item.path = path;
		item.query = pos == -1? null : fileQuery;

		if(pos != -1) {
			item.fileId = getQueryParam("file_id", fileQuery);
			item.parentId = getQueryParam("parent_id", item.query);
		}

		return item;
	}

	public static FileItem fromPath(String path) {
		if(path == null)
			path = "/";

		String fileQuery = null;
		int pos = path.indexOf("?q=1&");

		if(pos != -1) {
			fileQuery = path.substring(pos + 5);
			path = path.substring(0, pos);
		}

		FileItem item = new FileItem();
		item.name = Utils.getLastPathSegment(path);
		item.size = 0;
		item.isDirectory = true;
		// Dot-prefixed names count as hidden, which FilterOptions uses to drop them when
		// showHidden is off.
		item.isHidden = item.name.startsWith(".");
		item.isSelectable = true;
		item.lastModified = 0;
		item.path = path;
		item.query = pos == -1? null : fileQuery;

		if(pos != -1) {
			item.fileId = getQueryParam("file_id", fileQuery);
			item.parentId = getQueryParam("parent_id", item.query);
		}
		return item;
	}

	public static FileItem parse(String path) {
		if(path == null) {
			path = "/";
		}
		int connectionId = 0;
		String serviceType = "LOCAL";
		// Matches a "letters(digits):" prefix such as the one serialize writes.
		Pattern regex = Pattern.compile("([A-z]+)\\((\\p{Nd}+)\\):");
		Matcher matcher = regex.matcher(path);

		// Example: "KEY(3):/d/a.cbz?q=1&file_id=9&parent_id=2" gives key "KEY" and connectionId 3,
		// then path "/d/a.cbz", fileId "9" and parentId "2". Without a prefix, the type falls back
		// to the LOCAL key and the id stays 0.
		if(matcher.find()) {
			String type = matcher.group(1);
			String id = matcher.group(2);
			path = path.substring(path.indexOf(":") + 1);
			serviceType = type;
			connectionId = Integer.parseInt(id);
		}

		String query = null;
		int pos = path.indexOf("?q=1&");

		if(pos != -1) {
			query = path.substring(pos + 5);
			path = path.substring(0, pos);
		}

		FileItem item = new FileItem();
		item.type = SourceType.fromKey(serviceType).id;
		item.connectionId = connectionId;
		item.name = Utils.getLastPathSegment(path);
		item.size = 0;
		// Unlike create and fromPath, parse marks the item as a file rather than a directory.
		item.isDirectory = false;
		item.lastModified = 0;
		item.path = path;
		item.query = pos == -1? null : query;

		if(pos != -1) {
			item.fileId = getQueryParam("file_id", query);
			item.parentId = getQueryParam("parent_id", item.query);
		}
		return item;
	}

	/**
	 * Returns the value of the first name=value pair in an &-separated list, or null if there is
	 * none: parent_id in "file_id=9&parent_id=2" gives "2". src must be non-null, which holds
	 * because callers only call this after finding the marker.
	 */
	public static String getQueryParam(String name, String src) {
		for(String pair: src.split("&")) {
			if(pair.startsWith(name + "=")) {
				return pair.replace(name + "=", "");
			}
		}
		return null;
	}

	/**
	 * Writes the key(connectionId):path form that parse reads back, re-adding the marker only when
	 * query is set.
	 */
	public String serialize() {
		return String.format(Locale.getDefault(), "%s(%d):%s%s",
			SourceType.fromId(type).key, connectionId, path,
			query == null? "" : "?q=1&" + query);
	}

	public static FileItem fromItem(ComicBook item) {
		FileItem file = new FileItem();
		file.name = item.filename;
		file.size = item.fileSize;
		file.isHidden = false;
		file.isSelectable = true;
		file.lastModified = 0L;
		file.path = item.filepath + "/" + item.filename;
		if(item.uri != null)
			file.uri = Uri.parse(item.uri);
		if(file.uri == null) {
			file.uri = SafUriUtils.toDocumentUri(file.path);
		} else {
			file.uri = Uri.parse(item.uri);
		}
		file.extension = item.type;
		return file;
	}

	public final void copyFrom(FileItem item) {
		type = item.type;
		connectionId = item.connectionId;
		name = item.name;
		size = item.size;
		isDirectory = item.isDirectory;
		isImageArchive = item.isImageArchive;
		isHidden = item.isHidden;
		isSelectable = item.isSelectable;
		isProtected = item.isProtected;
		lastModified = item.lastModified;
		path = item.path;
		extension = item.extension;
		uri = item.uri;
		iconRes = item.iconRes;
	}

	public FileItem() {
	}

	/**
	 * Returns null for types other than 0, 3, 4 and 5, and for types 0 and 5 at the filesystem root.
	 */
	public final FileItem getParent() {
		FileItem parent = null;
		if(type == 0) {
			getFile();
			if(getFile().getParentFile() != null) {
				parent = EpubParser.createFileEntry(getFile().getParentFile());
			}
		} else if(type == 5) {
			if(getFile().getParentFile() != null)
				parent = create(5, null, getFile().getParentFile().getAbsolutePath());
		} else if(type == 3 || type == 4) {
			// Remote types build the parent from strings alone, with no lookup; the path comes
			// from Utils.getParentPath and falls back to "/" when that returns null.
			parent = new FileItem();
			parent.type = type;
			parent.connectionId = connectionId;
			parent.fileId = parentId;
			String path = Utils.getParentPath(this.path);
			parent.name = path == null? "/" : Utils.getLastPathSegment(path);
			parent.size = 0;
			parent.isDirectory = true;
			if(uri != null) {
				String uriString = uri.toString();
				if(uriString.endsWith("/"))
					uriString = uriString.substring(0, uriString.length() - 1);
				int pos = uriString.lastIndexOf('/');
				parent.uri = Uri.parse(pos > 0 ? uriString.substring(0, pos) : "/");
			}
			parent.path = path == null? "/" : path;
		}
		return parent;
	}

	public final File getFile() {
		return new File(this.path);
	}

	/**
	 * Compares type, path, size and isDirectory only; hashCode hashes the same four fields, so
	 * equal items hash alike.
	 */
	public final boolean equals(Object obj) {
		if((obj instanceof FileItem)) {
			FileItem file = (FileItem)obj;
			return this.type == file.type
					&& this.path.equals(file.path)
					&& this.size == file.size
					&& this.isDirectory == file.isDirectory;
		}
		return false;
	}

	public final int hashCode() {
		return Objects.hash(type, size, isDirectory, path);
	}

	/**
	 * Orders by path alone, so two items can compare as 0 yet be unequal when their type, size or
	 * directory flag differ.
	 */
	public final int compareTo(Object other) {
		FileItem another = (FileItem)other;
		return this.path.compareTo(another.path);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. query, fileId, parentId and
	 * canWrite are not in the parcel, so they come back with their defaults.
	 */
	public FileItem(Parcel in) {
		super();
		type = in.readInt();
		connectionId = in.readInt();
		name = in.readString();
		size = in.readLong();
		isDirectory = in.readByte() != 0;
		isImageArchive = in.readByte() != 0;
		isHidden = in.readByte() != 0;
		isSelectable = in.readByte() != 0;
		isProtected = in.readByte() != 0;
		lastModified = in.readLong();
		path = in.readString();
		extension = in.readString();
		uri = in.readParcelable(Uri.class.getClassLoader());
		iconRes = in.readInt();
	}

	public final static Creator<FileItem> CREATOR = new Creator<FileItem>() {
		public final FileItem createFromParcel(Parcel in) {
			return new FileItem(in);
		}

		public final FileItem[] newArray(int size) {
			return new FileItem[size];
		}
	};

	public final int describeContents() {
		return 0;
	}

	/**
	 * Any field added here must be read at the same position in the Parcel constructor, or every
	 * later field is misread.
	 */
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(connectionId);
		dest.writeString(name);
		dest.writeLong(size);
		dest.writeByte((byte) (isDirectory ? 1 : 0));
		dest.writeByte((byte) (isImageArchive ? 1 : 0));
		dest.writeByte((byte) (isHidden ? 1 : 0));
		dest.writeByte((byte) (isSelectable ? 1 : 0));
		dest.writeByte((byte) (isProtected ? 1 : 0));
		dest.writeLong(lastModified);
		dest.writeString(path);
		dest.writeString(extension);
		dest.writeParcelable(uri, flags);
		dest.writeInt(iconRes);
	}
}
