/*
 * Downloads one Google Drive file for a DownloadTask on a worker thread. It builds a Drive client
 * from the Uri's account and its file_id query parameter, streams the media into path/item.name
 * and reports progress and the result through the owner's callbacks. If the owner's thumbnail file
 * is missing or empty, it then renders one from the downloaded comic. The owner's cancelled flag
 * is read between chunks and once more after the thumbnail step.
 */
package app.util;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import app.archive.ComicLoader;
import app.archive.ComicReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

public final class DriveDownloadRunnable implements Runnable {
	public final FileItem item;
	public final Context context;
	public final DownloadTask owner;
	public final String path;

	public DriveDownloadRunnable(DownloadTask target, FileItem file, String outPath, Context appContext) {
		owner = target;
		item = file;
		path = outPath;
		context = appContext;
	}

	@Override
	public void run() {
		String destFileName = item.name;
		File file = null;
		Uri uri = item.uri;
		try {
			if (!new File(path).exists()) {
				if (!new File(path).mkdirs()) {
					owner.onError(R.string.error_temp_mkdir);
					return;
				}
			}
			if (uri != null && uri.getPath() != null) {
				final String account = String.format("", uri.getUserInfo(), uri.getHost());
				final String fileId = uri.getQueryParameter("file_id");
				GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, 
						Collections.singleton("https://www.googleapis.com/auth/drive"));
				credential.setSelectedAccount(new Account(account, "com.google"));
				Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), 
						GsonFactory.getDefaultInstance(), credential);
				builder.setApplicationName(context.getString(R.string.app_name));
				// The "drive_root_url" preference can redirect requests; without it the library's
				// default root is used.
				builder.setRootUrl(br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().prefs.getStringPref("drive_root_url", Drive.DEFAULT_ROOT_URL));
				Drive lib = builder.build();
				if (fileId == null) {
					owner.onError(R.string.error_file_not_found);
					return;
				}
				file = new File(path, destFileName);
				// The name comes from item.name, so the canonical-path check keeps names with ".."
				// from escaping the folder.
				if (!isInsideFolder(new File(path), file)) {
					owner.onError(R.string.error_internal_file_name);
					return;
				}

				if (file.exists()) file.delete();

				com.google.api.services.drive.model.File remoteFile = lib.files().get(fileId).execute();
				// A separate media request opens the content stream that is copied below.
				InputStream inputStream = lib.files().get(fileId).executeMedia().getContent();
				if (inputStream == null) {
					owner.onError(R.string.error_opening_file);
					return;
				}
				if (new File(path).getFreeSpace() < inputStream.available()) {
					owner.onError(R.string.error_storage_not_enough_space);
					return;
				}

				FileOutputStream fileOutputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1048576];
				long current = 0;
				// The total comes from item.size, not from the response; zero is rejected before
				// the loop so the percentage never divides by zero.
				long count = item.size;
				long readBytes = 0;
				int progress = 0;
				int length = 0;
				if (count == 0) {
					owner.onError(R.string.error_invalid_file);
					return;
				}
				while (!owner.cancelled && ((length = inputStream.read(buffer)) >= 0)) { 
					fileOutputStream.write(buffer, 0, length);
					readBytes = (current*100/count);
					current += length;
					if (progress != readBytes) {
						owner.onProgress(Math.min(100, progress));
					}
					progress = (int) readBytes;
				}
				// 100 is reported once the loop exits, before the thumbnail step and the cancel
				// check.
				owner.onProgress(100);
				fileOutputStream.close();
				inputStream.close();
				// The thumbnail is written only when the owner has a target that is missing or
				// empty; the bitmap is saved as JPEG quality 90 and recycled to free its pixels.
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
				// A cancelled download is deleted only after the thumbnail step, and then no
				// result callback is sent.
				if (owner.cancelled) {
					if (file.exists())
						file.delete();
					return;
				}
				file.getAbsolutePath();
				owner.onSuccess();
			} else {
				owner.onError(R.string.error_internal_file_name);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (file.exists()) file.delete();
			owner.onError(R.string.error_file_not_found);
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null && file.exists()) file.delete();
			// A message containing "404 Not Found" maps to file not found, and every other error
			// to a storage write error.
			if (e.getMessage() != null && e.getMessage().contains("404 Not Found")) {
				owner.onError(R.string.error_file_not_found);
			} else {
				owner.onError(R.string.error_storage_write);
			}
		}
		
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

}
