/*
 * Presents a folder of image files as a comic whose pages are the files themselves. openEntry
 * stores the folder as root. scanPages then lists its files through LocalFileSystem, SmbFileSystem
 * or SafFileSystem, as root.type selects, sorts them and locates the start page. Every page reader
 * afterwards opens the chosen entry with the same type switch. An SMB connection made while
 * listing is kept in remoteReader and reused for later page reads, and since nothing is unpacked
 * there is no archive, no ComicInfo and no page cache.
 */
package app.archive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;
import br.com.telbetix.leitor_manga.filesystem.FilterOptions;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import app.comic.ComicArchiveEntry;
import app.filesystem.smb.LocalFileSystem;
import app.filesystem.smb.SafFileSystem;
import app.filesystem.smb.SmbFileSystem;
import app.library.ui.ReaderLoadListener;
import app.login.ErrorCodeException;

public final class ArchivePages extends ComicReader {
  /**
   * root is the folder being read; startEntry, when set, is the file the reader opens on, and a
   * set startEntry also stops listEntries from descending into subfolders.
   */
  public FileItem root, startEntry;
  /**
   * Connected SMB file system cached by listEntries; page reads for type 3 give null while it is
   * unset.
   */
  public SmbFileSystem remoteReader;

  public ArchivePages() {}

  public ArchivePages(FileItem startEntry) {
    this.startEntry = startEntry;
  }

  /**
   * Builds one ComicArchiveEntry per file, named by its full path, and recurses into subfolders
   * only when no startEntry is set. Any other type yields an empty list. An ErrorCodeException
   * from a file system stops the listing and returns whatever was collected so far.
   */
  public final ArrayList<ArchiveEntry> listEntries(FileItem directory) {
    ArrayList<ArchiveEntry> entries = new ArrayList<>();
    int type = directory.type;
    try {
      if (type == 5) {
        SafFileSystem cachingFileSystem =
            new SafFileSystem();
        for (FileItem f : cachingFileSystem.listFiles2(directory, FilterOptions.foldersOnly())) {
          if (f.isDirectory) {
            if (startEntry == null) entries.addAll(listEntries(f));
          } else {
            ArchiveEntry comicFile = new ComicArchiveEntry();
            comicFile.name = f.path;
            comicFile.date = f.lastModified;
            comicFile.size = f.size;
            comicFile.type = 1;
            comicFile.uri = f.uri;
            entries.add(comicFile);
          }
        }
      } else if (type == 3) {
        // A cached remoteReader counts as connected without being checked again. Otherwise the
        // account is looked up by the URI's host and user info, and the reader is cached only once
        // isConnected reports true, so a failed check leaves the list empty and the next call
        // tries again.
        boolean isConnected = false;
        if (remoteReader != null) isConnected = true;
        else {
          Uri url = directory.uri;
          SmbFileSystem cachingFileSystem =
              new SmbFileSystem();
          FileManagerHome.ProviderAccount providerAccount =
              cachingFileSystem.findAccount(url.getHost(), url.getUserInfo());
          if (providerAccount != null) {
            cachingFileSystem.connection = providerAccount;
            try {
              isConnected = cachingFileSystem.isConnected();
              if (isConnected) remoteReader = cachingFileSystem;
            } catch (ErrorCodeException e) {
              e.printStackTrace();
            }
          }
        }
        if (isConnected) {
          for (FileItem f :
              remoteReader.listFiles2(directory, FilterOptions.foldersOnly())) {
            if (f.isDirectory) {
              if (startEntry == null) entries.addAll(listEntries(f));
            } else {
              ArchiveEntry comicFile = new ComicArchiveEntry();
              comicFile.name = f.path;
              comicFile.date = f.lastModified;
              comicFile.size = f.size;
              comicFile.type = 1;
              comicFile.uri = f.uri;
              entries.add(comicFile);
            }
          }
        }
      } else if (type == 0) {
        for (FileItem f :
            new LocalFileSystem().listFiles2(directory, FilterOptions.foldersOnly())) {
          if (f.isDirectory) {
            if (startEntry == null) entries.addAll(listEntries(f));
          } else if (f.size > 100) {
            ArchiveEntry comicFile = new ComicArchiveEntry();
            comicFile.name = f.path;
            comicFile.date = f.lastModified;
            comicFile.size = f.size;
            comicFile.type = 1;
            entries.add(comicFile);
          }
        }
      }
    } catch (ErrorCodeException e) {
      e.printStackTrace();
    }
    return entries;
  }

  @Override
  public final void scanPages(ReaderListener listener) {
    // Reads root.type, which only openEntry sets.
    pages = listEntries(root);
    // Pages are kept in case-insensitive natural name order, and the start page is found in it.
    Collections.sort(pages, new ArchiveNameComparator());

    // currentPage moves to the first entry whose name equals the start file's path; if none
    // matches it keeps its previous value.
    if (startEntry != null) {
      for (int i = 0; i < pages.size(); i++) {
        if (pages.get(i).name.equals(startEntry.path)) {
          currentPage = i;
          break;
        }
      }
    }

    // The listener must be a ReaderLoadListener, or the cast throws.
    if (listener != null) ((ReaderLoadListener) listener).onReady();
  }

  /**
   * Gives null when a local file no longer exists, when no SMB connection is cached, or for any
   * other type, so callers have to check the result.
   */
  @Override
  public final InputStream openPageStream(int index) throws IOException, ErrorCodeException {
    ArchiveEntry entry = pages.get(index);
    int type = root.type;
    if (type == 0) {
      File imageFile = new File(entry.getName());
      if (imageFile.exists()) return new FileInputStream(imageFile);
    } else if (type == 5) return context.getContentResolver().openInputStream(entry.uri);
    else if (type == 3) {
      if (remoteReader != null) {
        return remoteReader.openStream(entry.uri, false);
      }
    }
    return null;
  }

  @Override
  public final Bitmap decodePage(int index, boolean includeAlpha)
      throws IOException, ErrorCodeException {
    ArchiveEntry entry = pages.get(index);
    int type = root.type;
    if (type == 0) {
      File imageFile = new File(entry.getName());
      if (imageFile.exists()) {
        // RGB_565 stores two bytes per pixel against four for ARGB_8888, halving memory for pages
        // that need no transparency.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = includeAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(entry.getName(), opts);
      }
    } else if (type == 5)
      return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(entry.uri));
    else if (type == 3 && remoteReader != null)
      return BitmapFactory.decodeStream(remoteReader.openStream(entry.uri, false));
    // Content and SMB pages decode without options, so includeAlpha only affects local files; a
    // missing file or an uncached connection gives null.
    return null;
  }

  @Override
  public final BitmapRegionDecoder decodeRegion(int index) throws IOException, ErrorCodeException {
    ArchiveEntry entry = pages.get(index);
    int type = root.type;
    if (type == 0) {
      File imageFile = new File(entry.getName());
      if (imageFile.exists()) {
        // BitmapRegionDecoder does not accept GIF data, so a GIF is decoded to a bitmap and
        // re-encoded as full-quality JPEG, which keeps only its first frame and drops
        // transparency.
        if (isGifFile(imageFile)) {
          BitmapFactory.Options opts = new BitmapFactory.Options();
          opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
          Bitmap bitmap = BitmapFactory.decodeFile(entry.getName(), opts);
          ByteArrayOutputStream gifStream = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, gifStream);
          // The intermediate bitmap is recycled once its JPEG bytes exist, since only those bytes
          // feed the decoder.
          bitmap.recycle();
          return BitmapRegionDecoder.newInstance(
              gifStream.toByteArray(), 0, gifStream.size(), false);
        }
        return BitmapRegionDecoder.newInstance(new FileInputStream(imageFile), false);
      }
    } else if (type == 5) {
      InputStream is = context.getContentResolver().openInputStream(entry.uri);
      // The content stream is read fully into memory so the GIF check and the decoder both work on
      // the same bytes.
      byte[] dataArray = Utils.readAllBytes(is);
      if (isGifData(dataArray)) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length, opts);
        ByteArrayOutputStream gifStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, gifStream);
        bitmap.recycle();
        return BitmapRegionDecoder.newInstance(
            gifStream.toByteArray(), 0, gifStream.size(), false);
      }
      return BitmapRegionDecoder.newInstance(dataArray, 0, dataArray.length, false);
    } else if (type == 3 && remoteReader != null) {
      InputStream is = remoteReader.openStream(entry.uri, false);
      byte[] dataArray = Utils.readAllBytes(is);
      if (isGifData(dataArray)) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length, opts);
        ByteArrayOutputStream gifStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, gifStream);
        bitmap.recycle();
        return BitmapRegionDecoder.newInstance(
            gifStream.toByteArray(), 0, gifStream.size(), false);
      }
      return BitmapRegionDecoder.newInstance(dataArray, 0, dataArray.length, false);
    }
    return null;
  }

  /**
   * Resets the page and entry lists and records the folder as root; extension is always "folder"
   * for this reader.
   */
  @Override
  public final void openEntry(FileItem file, Context context) {
    this.context = context;
    entries = new ArrayList<>();
    pages = new ArrayList<>();
    filePath = file.path;
    extension = "folder";
    root = file;
  }

  /**
   * Unlike openEntry this does not set root, which scanPages and every page reader switch on.
   */
  @Override
  public final void openFile(File file, Context context) {
    this.context = context;
    entries = new ArrayList<>();
    pages = new ArrayList<>();
    filePath = file.getAbsolutePath();
    extension = "folder";
  }

  @Override
  public final void close() {
    // Deletes cacheDir through Utils.deleteRecursively only when it is set.
    if (cacheDir != null) Utils.deleteRecursively(cacheDir, false);
  }

  /**
   * No archive backs a folder, so callers get null here and from getComicInfo.
   */
  @Override
  public final ArchiveReader getArchive() {
    return null;
  }

  @Override
  public final InputStream getComicInfo() {
    return null;
  }

  /**
   * Pages are read straight from their files each time, so no page cache is used.
   */
  @Override
  public final boolean usesPageCache() {
    return false;
  }

  /**
   * Loads a page's whole file into memory; a missing local file, an uncached SMB connection or any
   * other type gives null.
   */
  @Override
  public final byte[] readPageData(int index) throws IOException, ErrorCodeException {
    InputStream inputStream = null;
    ArchiveEntry entry = pages.get(index);
    int type = root.type;
    if (type == 0) {
      File imageFile = new File(entry.getName());
      if (!imageFile.exists()) return null;
      inputStream = new FileInputStream(imageFile);
    } else if (type == 5) inputStream = context.getContentResolver().openInputStream(entry.uri);
    else if (type == 3) {
      if (remoteReader != null) inputStream = remoteReader.openStream(entry.uri, false);
      else return null;
    } else return null;
    return Utils.readAllBytes(inputStream);
  }

  /**
   * Decodes a page scaled to the given height, keeping its aspect ratio; height 0 returns the full
   * decodePage result. Synchronized so thumbnail requests run one at a time. A missing local file
   * throws here, while an uncached SMB connection or another type gives null.
   */
  @Override
  public final synchronized Bitmap getThumbnail(int index, int height, boolean includeAlpha)
      throws IOException, ErrorCodeException {
    byte[] dataArray = null;
    if (height == 0) return decodePage(index, includeAlpha);
    ArchiveEntry entry = pages.get(index);
    Bitmap mutableBitmap;
    int type = root.type;
    Bitmap item;
    if (type == 0) {
      InputStream is = new FileInputStream(entry.getName());
      dataArray = Utils.readAllBytes(is);
    } else if (type == 5) {
      InputStream is = context.getContentResolver().openInputStream(entry.uri);
      dataArray = Utils.readAllBytes(is);
    } else if (type == 3) {
      if (remoteReader != null) {
        InputStream is = remoteReader.openStream(entry.uri, false);
        dataArray = Utils.readAllBytes(is);
      }
    }

    if (dataArray != null) {
      Bitmap sourceBitmap;
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // A bounds-only decode fills outWidth and outHeight without allocating pixels.
      opts.inJustDecodeBounds = true;
      Bitmap boundsBitmap = BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length, opts);
      int width = opts.outWidth;
      int imageHeight = opts.outHeight;

      // Worked example: a 1600x2400 page at height 300 gives reqWidth 200. With halves 800 and
      // 1200 the loop doubles inSampleSize to 2 and then 4, stopping when 1200/4 is no longer
      // above 300. BitmapFactory then decodes 400x600 and createScaledBitmap finishes at 200x300.
      float scaleRatio = (float) width / imageHeight;
      int reqWidth = (int) (height * scaleRatio);
      int inSampleSize = 1;
      if (imageHeight > height || width > reqWidth) {
        final int halfWidth = width / 2;
        final int halfHeight = imageHeight / 2;
        // Doubling stops while the sampled image is still at least as large as the target, so the
        // final scaling step only shrinks.
        while (halfHeight / inSampleSize > height && halfWidth / inSampleSize > reqWidth) {
          inSampleSize *= 2;
        }
      }

      BitmapFactory.Options options2 = new BitmapFactory.Options();
      options2.inScaled = true;
      options2.inSampleSize = inSampleSize;
      options2.inPreferredConfig = includeAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
      sourceBitmap =
          BitmapFactory.decodeByteArray(dataArray, 0, dataArray.length, options2);

      // A page shorter than the target is returned at its own size rather than enlarged; reqWidth
      // then exceeds the width as well, so inSampleSize stayed 1.
      if (imageHeight < height) {
        item = sourceBitmap;
      } else {
        mutableBitmap = Bitmap.createScaledBitmap(sourceBitmap, reqWidth, height, true);
        if (boundsBitmap != null) {
          boundsBitmap.recycle();
        }
        // createScaledBitmap hands back its source when no scaling is needed
        if (sourceBitmap != mutableBitmap) {
          sourceBitmap.recycle();
        }
        item = mutableBitmap;
      }
    } else item = null;

    return item;
  }
}
