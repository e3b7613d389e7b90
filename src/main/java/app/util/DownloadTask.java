/*
 * Base class for a download whose callbacks (prepare, onStatus, onProgress, onSuccess, onError) do
 * nothing here, so a subclass supplies the behaviour. The first constructor picks a route by
 * FileItem type: types 3 and 4 set a thumbnail target and hand off to SmbDownloadRunnable or
 * DriveDownloadRunnable, and the others go through download, which copies a content Uri into a
 * folder. Every copy runs on a new thread, so the callbacks are invoked from that worker thread.
 * The copy loops poll cancelled between chunks.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadTask {
	
	/**
	 * The thumbnail destination, set only for types 3 and 4; those runnables write a JPEG into it
	 * when it is missing or empty.
	 */
	public File targetFile;
	/**
	 * When true, a copy loop stops at its next chunk, deletes the partial file and calls neither
	 * onSuccess nor onError.
	 */
	public boolean cancelled = false;
	/**
	 * Zero means no status has been shown yet; otherwise it is the time of the last shown status,
	 * used for the one-second throttle.
	 */
	public long lastUpdateTime = 0;
	public double averageSpeed = 0;

	/*
	 * Downloads a file from a filesystem to the given folder
	 */
	public DownloadTask(Context context, FileItem item, String path) {
		
		// Type 5 passes item.name as the saved name; the final branch passes null so download uses
		// the last segment of the Uri.
		if (item.type == 3) {
			// SMB share
			targetFile = Utils.getThumbFile(item.serialize());
			// These two routes call prepare before their thread starts; download calls prepare
			// itself for the other routes.
			prepare();
			new Thread(new SmbDownloadRunnable(this, path, item, context)).start();
		} else if (item.type == 4) {
			// Google Drive
			targetFile = Utils.getThumbFile(item.serialize());
			prepare();
			new Thread(new DriveDownloadRunnable(this, item, path, context)).start();
		} else if (item.type == 5) {
			Uri uri = item.uri;
			download(context, uri, path, item.name);
		} else {
			Uri uri = item.uri;
			download(context, uri, path, null);
		}
		
	}
	
	public DownloadTask(ViewerActivity context, Uri srcUri, String outPath, String fileName) {
		download(context, srcUri, outPath, fileName);
	}
	
	/**
	 * The first call shows only the speed; later calls show a status at most once a second, and
	 * calls in between only fold the speed into the average. The average halves each time: an
	 * average of 100 and a speed of 300 give 200. Seconds left are remaining/1024 divided by the
	 * average, so 512000 bytes left at 250 gives round(500/250) = 2.
	 */
	public final void updateProgress(double speed, int remaining) {
		try {
			String str;
			if (lastUpdateTime == 0) {
				lastUpdateTime = System.currentTimeMillis();
				str = Utils.formatSpeed(speed);
			} else {
				if ((System.currentTimeMillis() - lastUpdateTime) > 1000) {
					averageSpeed = (averageSpeed + speed)/2;
					lastUpdateTime = System.currentTimeMillis();
					str = String.format(KuroReaderApp.getInstance().getApplicationContext().getString(R.string.downloading_file_remaining), 
						Utils.formatSpeed(averageSpeed), String.valueOf(Math.round((remaining/1024.0)/averageSpeed)));
				} else {
					averageSpeed = (averageSpeed + speed)/2;
					return;
				}
			}
			onStatus(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStatus(String str) {
	}

	public void onSuccess() {
	}

	public void onError(int message) {
		
	}

	public final void download(final Context context, final Uri uri, final String path, final String fileName) {
		// prepare runs on the caller's thread before the worker starts.
		prepare();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = null;
				try {
					if (!new File(path).exists()) {
						if (!new File(path).mkdirs()) {
							onError(R.string.error_temp_mkdir);
							return;
						}
					}
					if (uri != null && uri.getPath() != null) {
						String destName = fileName == null ? Utils.getLastPathSegment(uri.toString()) : fileName;
						file = new File(path, destName);
						// Canonical paths reject a name such as "../x" that would resolve outside
						// the target folder.
						if (!isInsideFolder(new File(path), file)) {
							onError(R.string.error_internal_file_name);
							return;
						}
						if (file.exists()) file.delete();
						InputStream inputStream = context.getContentResolver().openInputStream(uri);
						if (inputStream == null) {
							onError(R.string.error_opening_file);
							return;
						}
						// A pipe's available() is only what it holds now: the provider's size comes first.
						long size = contentSize(context, uri, inputStream.available());
						if (new File(path).getFreeSpace() < size) {
							onError(R.string.error_storage_not_enough_space);
							return;
						}
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						byte[] buffer = new byte[1048576];
						long current = 0;
						long count = size;
						long readBytes = 0;
						int progress = 0;
						int length = 0;
						// An empty source is reported as an invalid file; this check also keeps
						// count from being zero in the percentage division.
						if (count == 0) {
							onError(R.string.error_invalid_file);
							return;
						}
						while (!cancelled && ((length = inputStream.read(buffer)) >= 0)) { 
							fileOutputStream.write(buffer, 0, length);
							// The percentage uses the bytes written before this chunk, and
							// onProgress fires only when that value changes.
							readBytes = (current*100/count);
							current += length;
							if (progress != readBytes) {
								onProgress(Math.min(100, progress));
							}
							progress = (int) readBytes;
						}
						fileOutputStream.close();
						inputStream.close();
						// The streams are closed before the partial file is deleted on cancel.
						if (cancelled) {
							if (file.exists())
								file.delete();
							return;
						}
						file.getAbsolutePath();
						onSuccess();
					} else {
						onError(R.string.error_internal_file_name);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					if (file.exists()) file.delete();
					onError(R.string.error_file_not_found);
				} catch (Exception e) {
					e.printStackTrace();
					if (file != null && file.exists()) file.delete();
					// Other failures delete the partial file; a message mentioning
					// FileNotFoundException maps to not found and anything else to a storage write
					// error.
					if (e.getMessage() != null && e.getMessage().contains("FileNotFoundException")) {
						onError(R.string.error_file_not_found);
					} else {
						onError(R.string.error_storage_write);
					}
				}
				
			}
		}).start();
	}
	
	/** The SIZE column that the uri's provider gives, else fallback. */
	private static long contentSize(Context context, Uri uri, long fallback) {
		// A null or empty cursor, a missing column, a null value or any exception all lead to the
		// fallback; try-with-resources closes the cursor.
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
			int column = cursor != null && cursor.moveToFirst() ? cursor.getColumnIndex(OpenableColumns.SIZE) : -1;
			if (column != -1 && !cursor.isNull(column)) return cursor.getLong(column);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fallback;
	}

	public void onProgress(int i) {
		
	}

	public void prepare() {
		
	}

	/**
	 * Adding the separator stops a sibling folder from passing: base "/data/dl" becomes
	 * "/data/dl/", which "/data/dl2/f" doesn't start with.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}


}
