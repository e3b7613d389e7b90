/*
 * Copies one SMB file for a DownloadTask on a worker thread. It finds the saved connection whose
 * rowId equals item.connectionId, checks that the connection works, then streams the file into
 * path/item.name. The buffer size depends on the "files_smb_multithread" preference. It reports
 * speed through owner.updateProgress and a percentage through onProgress, renders a thumbnail into
 * owner.targetFile when that file is missing or empty, and maps errors to string resources through
 * owner.onError.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;

import app.archive.ComicLoader;
import app.archive.ComicReader;
import app.filesystem.smb.SmbFileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SmbDownloadRunnable implements Runnable {
	public final DownloadTask owner;
	public final String path;
	public final FileItem item;
	public final Context context;

	public SmbDownloadRunnable(DownloadTask target, String outPath, FileItem smbfile, Context applicationContext) {
		owner = target;
		path = outPath;
		item = smbfile;
		context = applicationContext;
	}

	@Override
	public void run() {
		File file = null;
		try {
			if (!new File(path).exists()) {
				if (!new File(path).mkdirs()) {
					owner.onError(R.string.error_temp_mkdir);
					return;
				}
			}
			if (item == null || item.path == null) {
				owner.onError(R.string.error_internal_file_name);
				return;
			}
			
			SmbFileSystem fs = new SmbFileSystem();

			FileManagerHome.ProviderAccount connection = null;
			// A linear scan where the first matching rowId wins; finding no match is reported as a
			// host that isn't logged in.
			for (FileManagerHome.ProviderAccount account : fs.getConnections()) {
				if (account.rowId == item.connectionId) {
					connection = account;
					break;
				}
			}
			if (connection == null) {
				owner.onError(R.string.cloud_error_host_not_logged);
				return;
			}
			fs.connection = connection;
			// The login is checked before any local file is created or deleted.
			boolean logged = fs.isConnected();
			if (!logged) {
				owner.onError(R.string.cloud_error_invalid_login);
				return;
			}
			
			String destFileName = item.name;
			file = new File(path, destFileName);
			if (!isInsideFolder(new File(path), file)) {
				owner.onError(R.string.error_internal_file_name);
				return;
			}
			if (file.exists()) file.delete();

			// The multithreaded stream is the default when the preference is unset.
			final boolean useThreads = KuroReaderApp.getInstance().prefs.getBooleanPref("files_smb_multithread", true);
			InputStream inputStream = fs.openStream(item, useThreads);
			if (new File(path).getFreeSpace() < inputStream.available()) {
				owner.onError(R.string.error_storage_not_enough_space);
				return;
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			byte[] buffer;
			
			// Single-threaded reads use 1 MiB chunks; threaded reads use 8 MiB.
			if (!useThreads) {
				buffer = new byte[1048576];
			} else {
				buffer = new byte[8388608];
			}
			
			long current = 0;
			long count = item.size;
			long readBytes = 0;
			int progress = 0;
			int length = 0;
			if (count == 0) {
				owner.onError(R.string.error_invalid_file);
				return;
			}
			long startT;
			while (!owner.cancelled) {
				startT = System.currentTimeMillis();
				if (!useThreads) {
					length = inputStream.read(buffer);
				} else {
					length = inputStream.read(buffer, (int) current, buffer.length);
				}
				// A negative length marks the end of the stream and ends the loop.
				if (length < 0) break;
				fileOutputStream.write(buffer, 0, length);
				readBytes = (current*100/count);
				current += length;
				if (progress != readBytes) {
					try {
						// Speed is the bytes of this chunk over the milliseconds it took:
						// 1,048,576 bytes in 500 ms gives about 2097.
						double speed = (float)length/(System.currentTimeMillis() - startT);
						owner.updateProgress(speed, (int) (count - current));
					} catch (ArithmeticException e) {
						
					}
					// onProgress receives the percentage from before this chunk, capped at 100.
					owner.onProgress(Math.min(100, progress));
				}
				progress = (int) readBytes;
			}
			owner.onProgress(100);
			fileOutputStream.close();
			inputStream.close();
			// The thumbnail comes from the downloaded comic and is skipped when the owner has no
			// target or the target already has content.
			if (owner.targetFile != null && (!owner.targetFile.exists() || owner.targetFile.length() == 0)) {
				ComicReader reader = ComicLoader.tryLoadFile(context, file);
				if (reader != null) {
					FileOutputStream out = new FileOutputStream(owner.targetFile);
					Bitmap b = reader.getScaledBitmap(0, 800);
					if (b != null) {
						b.compress(Bitmap.CompressFormat.JPEG, 90, out);
						b.recycle();
					}
					out.close();
					reader.close();
				}
			}
			// A cancel is checked after the thumbnail step; the partial file is deleted and no
			// result callback is sent.
			if (owner.cancelled) {
				if (file.exists())
					file.delete();
				return;
			}
			file.getAbsolutePath();
			owner.onSuccess();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (file.exists()) file.delete();
			owner.onError(R.string.error_file_not_found);
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null && file.exists()) file.delete();
			// Partial files are deleted; messages mentioning FileNotFoundException map to not
			// found and all other errors to a storage write error.
			if (e.getMessage() != null && e.getMessage().contains("FileNotFoundException")) {
				owner.onError(R.string.error_file_not_found);
			} else {
				owner.onError(R.string.error_storage_write);
			}
		}
		
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		// Adding the separator stops a sibling folder that shares the prefix, such as "dl2" beside
		// "dl", from counting as inside.
		if (!base.endsWith(File.separator)) base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

}
