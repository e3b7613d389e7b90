/*
 * Receives unpack events for an ArchiveLoadTask. Progress is posted to the UI thread as a
 * UiUpdateRunnable carrying the reader's entry count and the current index. Each unpacked entry's
 * bytes are written into the task's archiveFile directory under the MD5 of the entry name. Error,
 * file count and success events are ignored.
 */
package app.archive;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import app.library.ui.ReaderLoadListener;
import app.library.ui.UiUpdateRunnable;

public final class ArchiveUnpackListener implements ArchiveUnpackCallback {
  public final ComicReader.ArchiveLoadTask owner;

  public ArchiveUnpackListener(ComicReader.ArchiveLoadTask owner) {
    this.owner = owner;
  }

  @Override
  public final void onError(String message) {}

  @Override
  public final void onGetFileNum(int i) {}

  @Override
  public final void onProgress(String name, int i) {
    ComicReader.ReaderListener listener = owner.listener;
    int size = owner.reader.entries.size();
    ReaderLoadListener loadListener = (ReaderLoadListener) listener;
    // The listener must be a ReaderLoadListener whose task reader has an activity, because the
    // update is posted through runOnUiThread.
    loadListener.task.reader.activity.runOnUiThread(new UiUpdateRunnable(loadListener, size, i, 0));
  }

  @Override
  public final void onSucceed() {}

  @Override
  public final void onUnpackToByte(String name, byte[] buffer) {
    // Hashing the name turns entry names that contain folder paths into single flat file names in
    // one directory.
    File outFile = new File(owner.archiveFile.getAbsolutePath() + "/" + Utils.MD5(name));
    try {
      FileOutputStream fileOutputStream = new FileOutputStream(outFile);
      fileOutputStream.write(buffer);
      fileOutputStream.close();
    } catch (FileNotFoundException ex) {

    } catch (Exception ex) {
      // Any other write failure deletes the partial file, while a file that cannot be created is
      // silently skipped.
      outFile.delete();
    }
  }
}
