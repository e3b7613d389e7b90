/*
 * Declares what a comic archive backend supplies: opening, listing, reading, extracting and
 * unpacking entries, validity checks and closing. It also holds a shared entries list and a flag
 * telling whether the native library loaded.
 */
package app.archive;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ArchiveReader {
  public static boolean nativeLoaded = false;
  
  // The archive implementations rely on this native library; the flag records whether it loaded.
  static {
    try {
      System.loadLibrary("KTSShared");
	  // This line is reached only if loadLibrary returns normally, so any load failure leaves the
	  // flag false.
	  nativeLoaded = true;
    } catch (UnsatisfiedLinkError | Exception e) {}
  }

  public List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();

  public abstract void openFile(String fileName) throws IOException;
  public abstract void close();
  public abstract void extractTo(FileItem dir) throws IOException;
  public abstract byte[] readEntry(ArchiveEntry entry);
  public abstract List<ArchiveEntry> listEntries();
  public abstract boolean unpack(String cachePath, ArchiveUnpackCallback cb);
  public abstract boolean isValid();
  
  /**
   * Defaults to false, and subclasses override it to report streaming support.
   */
  public boolean isStreamable() {
	  return false;
  }
}
