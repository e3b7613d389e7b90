/*
 * Keeps the comic library in the database in step with the folders the user has configured, and
 * runs as its own thread. The constructor reads preferences and the known file paths, and the mode
 * picks one of three paths in run(): a maintenance pass over existing database entries, a
 * scan-only pass, or a full scan and sync. Before either pass, run() can remove deleted entries
 * with a thread pool. A full sync walks local folders (scanFolder) or document trees
 * (scanDocumentTree) into one list, then opens each file to write covers and metadata. Progress
 * and completion go through the overridable onProgress and onFinished hooks, and library changes
 * go out as local broadcasts.
 */
package app.folders;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.renderscript.RenderScript;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.archive.ComicLoader;
import app.archive.ComicReader;
import app.model.ComicBook;
import app.model.FileNameParser;
import app.xml.EpubParser;
import saf.SafUriUtils;
import app.metadata.ComicMetadata;
import app.service.LibraryAction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Callers subclass this thread to receive onProgress and onFinished, and set cancelled to stop it.
 * Every loop checks cancelled only between items, so an item already in progress is finished
 * first.
 */
public class LibrarySyncTask extends Thread {

    /**
     * Read from preferences in the constructor, but run() overwrites both updateFiles and
     * generateThumbs before a non-maintenance sync.
     */
    public boolean updateFiles = true;
    public boolean generateThumbs = true;
    /**
     * Set only by the constructor from mode 3 or mode 2. In maintenance mode the existing entries
     * are re-checked, and in scan-only mode deleted-entry removal and cover generation are
     * skipped.
     */
    public boolean maintenanceMode = false;
    public boolean scanOnly = false;
    /**
     * Written from outside the thread and polled at each loop step; it is not volatile, so the
     * running thread may see a change late.
     */
    public boolean cancelled = false;
    /**
     * Counts every database insert and every update in both passes, not only new files.
     */
    public int addedCount = 0;
    /**
     * Extensions compared case-insensitively against FileItem.extension; comic formats are taken
     * when formatComics is set and plain archives when showArchives is set.
     */
    public final String[] comicExtensions = {"cbz", "cbr", "cbt", "cb7"};
    public final String[] archiveExtensions = {"zip", "rar", "tar", "7z"};
    /**
     * Set whenever a row is inserted or updated, and read after the delete phase (to reload
     * existingEntries) and at the end (to reload items and broadcast).
     */
    public boolean libraryChanged = false;

    public final Context appContext;
    /**
     * Snapshot of database paths taken at construction; scanned files whose path is in it are
     * skipped before any reader is opened.
     */
    public final ArrayList<String> knownPaths;
    /**
     * Configured folders chosen by run() for this pass; cleared at the end of syncLibrary.
     */
    public final ArrayList<FolderEntry> pendingItems;
    /**
     * Database snapshot loaded at the start of run() and searched by findExistingEntry; reloaded
     * after deletions so later passes don't work on removed rows.
     */
    public ArrayList<ComicBook> existingEntries;

    public final boolean formatComics;
    public final boolean showArchives;
    public boolean removeDeleted;
    public final boolean scanSubfolders;
    public final boolean onlyVisible;
    /**
     * When true, each subfolder is scanned on its own thread, and the parent joins them before it
     * returns.
     */
    public final boolean multiThread;


    /**
     * Only the application context is kept, so the task holds no reference to an activity. Every
     * option is fixed here except updateFiles, generateThumbs and removeDeleted, which stay
     * writable.
     */
    public LibrarySyncTask(final Context context, int mode) {
        appContext = context.getApplicationContext();
        knownPaths = KuroReaderApp.getInstance().database.getAllFilePaths();
        pendingItems = new ArrayList<>();

        formatComics = KuroReaderApp.getInstance().prefs.getBooleanPref("sync_library_format_comic", true);
        showArchives = KuroReaderApp.getInstance().prefs.getBooleanPref("show_archive_library", true);
        removeDeleted = KuroReaderApp.getInstance().prefs.getBooleanPref("sync_library_remove_deleted", true);
        updateFiles = KuroReaderApp.getInstance().prefs.getBooleanPref("sync_library_update_files", true);
        generateThumbs = KuroReaderApp.getInstance().prefs.getBooleanPref("sync_library_generate_thumb", true);
        scanSubfolders = KuroReaderApp.getInstance().prefs.getBooleanPref("scan_subfolders", true);
        onlyVisible = KuroReaderApp.getInstance().prefs.getBooleanPref("sync_library_only_visible", true);
        multiThread = KuroReaderApp.getInstance().prefs.getBooleanPref("sync_library_multi_thread", false);

        // Mode 3 runs the maintenance pass, mode 2 only scans for new files
        if (mode == 3) {
            maintenanceMode = true;
        } else if (mode == 2) {
            scanOnly = true;
        }
    }
    /**
     * Progress callback meant to be overridden. Steps: 2001 scanning folders, 2002 scanning finished,
     * 2003 syncing a file, 2004 finished, 2005 checking deleted files.
     */
    public void onProgress(int step, int total, int progress, String message) {

    }
    /**
     * Completion callback meant to be overridden. Result: 3004 finished, 3002 cancelled.
     */
    public void onFinished(int result) {

    }

    /**
     * Picks the folders to work on, optionally removes deleted entries, then either runs the
     * maintenance pass inline and returns, or falls through to syncLibrary. Every path that
     * finishes normally ends with onFinished.
     */
    @Override
    public final void run() {
        // Loaded here rather than in the constructor, so the snapshot matches the state when the
        // thread actually starts.
        existingEntries = KuroReaderApp.getInstance().database.getAllComics();

        // Local folders (type 0) are kept only if they still exist on disk, and document trees
        // (type 5) are always kept because they can't be checked with File. Other types are
        // ignored.
        for (FolderEntry f : FolderManager.getEntries()) {
            if (onlyVisible && !f.visible) continue;
            // Type 0 is a local folder, type 5 a document tree
            if (f.type == 0) {
                if (new File(f.path).exists()) pendingItems.add(f);
            } else if (f.type == 5) {
                pendingItems.add(f);
            }
        }

        // Deleted-entry removal is skipped in scan-only mode, and also when the preference is off.
        if (!scanOnly && removeDeleted) {
            String verifyingDeletedFiles = appContext.getResources().getString(R.string.sync_verifying_deleted_files);
            // One worker per database entry on a pool sized to the CPU count. Each worker gets
            // this task and its index into existingEntries, so existingEntries must not be
            // replaced until the pool has drained.
            ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            for (int i = 0; i < existingEntries.size(); i++) {
                if (cancelled) break;
                // Progress here counts submitted workers, not finished ones, so it can reach the
                // end while workers are still running.
                onProgress(2005, existingEntries.size(), i, verifyingDeletedFiles);
                final Runnable worker = new EntryDeleter(this, i);
                executor.submit(worker);
            }

            executor.shutdown();
            try {
                // Long.MAX_VALUE nanoseconds waits in effect with no limit. If the wait is
                // interrupted, the task logs it and carries on without waiting for the rest.
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Only a reported change triggers the reload, which avoids a second full database read
            // when nothing was removed.
            if (libraryChanged) {
                existingEntries = KuroReaderApp.getInstance().database.getAllComics();
            }
        }

        // Maintenance re-checks entries already in the database instead of scanning folders for
        // new files.
        if (maintenanceMode) {
            // With nothing left to do after the delete phase, the task reports scanning done and
            // finished at once, then returns with 3004 and sends no broadcast.
            if (!removeDeleted && !updateFiles && !generateThumbs) {
                onProgress(
                        2002,
                        1, 0,
                        appContext.getResources().getString(R.string.sync_library_finished)
                );
                onProgress(
                        2004,
                        1, 0,
                        appContext.getResources().getString(R.string.sync_library_finished)
                );
                onFinished(3004);
                return;
            } else if (removeDeleted && !updateFiles && !generateThumbs) {
                onProgress(
                        2002,
                        1, 0,
                        appContext.getResources().getString(R.string.sync_library_finished)
                );
                onProgress(
                        2004,
                        1, 0,
                        appContext.getResources().getString(R.string.sync_library_finished)
                );
                if (libraryChanged) KuroReaderApp.getInstance().reloadItems();
                notifyChanges(libraryChanged);
                onFinished(3004);
                return;
            }

            // Read once for the whole pass; in minimal mode each file entry is forced to type 5
            // and its uri is stored on the entry.
            final boolean minimalMode = KuroReaderApp.getInstance().isMinimalMode();
            String syncingFile = appContext.getResources().getString(R.string.sync_library_syncing_file);
            String readingComicInfo = appContext.getResources().getString(R.string.sync_reading_info);
            String readingMetadata = appContext.getResources().getString(R.string.sync_reading_metadata);
            String generatingThumbs = appContext.getResources().getString(R.string.sync_generating_cover);
            onProgress(
                    2002,
                    pendingItems.size(), pendingItems.size() - 1,
                    syncingFile
            );
            // Asks the sync service to pause before the pass starts opening archive files.
            SyncService.requestPause(appContext);

            // Holds the entry count fixed before the loop, and is used both as the loop bound and
            // as the total in every progress report.
            int currentFileIndex = existingEntries.size();

            for (int i = 0; i < currentFileIndex; i++) {
                if (cancelled) break;

                ComicBook localFile = existingEntries.get(i);
                reportStep(
                        String.format(readingComicInfo, localFile.filename),
                        currentFileIndex,
                        i
                );

                String filepath = localFile.filepath;
                boolean lookFor = false;

                // An entry belongs to this pass if its stored folder path starts with a selected
                // folder path (subfolders on), or is equal to it (subfolders off). For example,
                // "/a/b" matches the folder "/a" only with subfolders on.
                for (FolderEntry f : pendingItems) {
                    if (scanSubfolders) {
                        lookFor = filepath.startsWith(f.path);
                    } else {
                        lookFor = filepath.equals(f.path);
                    }
                    if (lookFor) break;
                }

                // Entries outside every selected folder are left untouched.
                if (!lookFor) continue;

                try {
                    // Builds a fresh FileItem from the stored file, so the size and path compared
                    // below come from the current disk state.
                    FileItem fileEntry = EpubParser.createFileEntry(localFile.getFile());
                    if (minimalMode) {
                        fileEntry.type = 5;
                    }

                    File thumbFile = Utils.getCoverCacheFile(fileEntry.path);
                    // A cover counts as missing when the cache file is absent or empty. An empty
                    // file left by a failed write is therefore retried on the next run.
                    boolean coverNeedsUpdate = (!thumbFile.exists() || thumbFile.length() == 0);
                    boolean fileChanged = (localFile.fileSize != fileEntry.size);
                    ComicReader reader;
                    // The archive is opened only when the cover or the size needs work; unchanged
                    // entries are skipped without opening them.
                    if (coverNeedsUpdate || fileChanged) {
                        reader = ComicLoader.tryLoadComic(appContext, fileEntry);
                    } else {
                        continue;
                    }

                    // A size change leads to a full refresh only when updates are enabled and the
                    // archive opened; otherwise the cover-only branch below may still run.
                    if (fileChanged && updateFiles && reader != null) {
                        if (reader.getPageCount() != 0) {
                            localFile.numPages = reader.getPageCount();

                            if (!thumbFile.exists() || thumbFile.length() == 0) {
                                reportStep(
                                        String.format(generatingThumbs, fileEntry.name),
                                        currentFileIndex,
                                        i
                                );
                                try {
                                    // Decodes page 0, blurs it with a RenderScript context, and
                                    // writes it as JPEG at quality 90. If the bitmap is null the
                                    // stream still creates an empty file, which the length checks
                                    // treat as missing.
                                    FileOutputStream out = new FileOutputStream(thumbFile);
                                    RenderScript rs = RenderScript.create(KuroReaderApp.getInstance().getApplicationContext());
                                    Bitmap bmp = ThumbnailRequest.blurBitmap(rs, reader.decodePage(0, true));
                                    if (bmp != null) {
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        bmp.recycle();
                                    }
                                    out.close();
                                } catch (Exception thumbErr) {
                                    thumbErr.printStackTrace();
                                    KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (1) : " + thumbErr.getMessage());
                                }                            }
                            // The cover path is recorded even if generation failed, since the file
                            // name is tied to the file path and a later run can fill it in.
                            localFile.cover = thumbFile.getAbsolutePath();
                            reportStep(
                                    String.format(readingMetadata, fileEntry.name),
                                    currentFileIndex,
                                    i
                            );
                            InputStream comicInfo = reader.getComicInfo();
                            if (comicInfo != null) {
                                localFile.xml = Utils.readStreamToString(comicInfo);
                            }

                            // Rebuilds the row from the file name: the parsed title (or, if that
                            // is empty, the last segment of the parent path), group as author, and
                            // year, chapter and volume.
                            if (localFile.numPages != 0) {
                                FileNameParser fnp = FileNameParser.parse(fileEntry.name);
                                localFile.compiledName = fnp.title;
                                // An empty parsed title would give the entry no display name, so
                                // the parent path's last segment is used instead.
                                if (localFile.compiledName.length() == 0) {
                                    String possibleTitle = Utils.getParentPath(fileEntry.path);
                                    if (possibleTitle != null) {
                                        localFile.compiledName = Utils.getLastPathSegment(possibleTitle);
                                    }
                                }

                                localFile.author = fnp.group;
                                localFile.filepath = Utils.getParentPath(fileEntry.path);
                                if (minimalMode) {
                                    localFile.uri = fileEntry.uri.toString();
                                }
                                localFile.filename = fileEntry.name;
                                localFile.type = fileEntry.extension;
                                localFile.fileSize = fileEntry.size;
                                localFile.year = fnp.year;
                                localFile.chapter = fnp.chapter;
                                // Single-character volumes get a leading zero, so "3" becomes "03"
                                // and "12" stays "12", which keeps text sorting in numeric order
                                // up to 99.
                                if (fnp.volume != null) {
                                    localFile.volume = (fnp.volume.length() == 1) ? "0" + fnp.volume : fnp.volume;
                                }
                                localFile.hd = false;
                                if (localFile.xml != null) {
                                    localFile.readState = new ComicMetadata(localFile.xml);
                                }

                                // The series from the stored metadata takes precedence over the
                                // title parsed from the file name. The cover file name is passed
                                // along for use only if a new series row has to be created.
                                String localId = (localFile.readState.getSeries() != null) ? localFile.readState.getSeries() : fnp.title;
                                localFile.serieId = resolveEntryId(localId, thumbFile.getName());

                                KuroReaderApp.getInstance().database.updateComic(localFile);
                                libraryChanged = true;
                                addedCount++;
                            }
                            try {
                                reader.close();
                            } catch (Exception ignored) {}
                        }
                    } else if (generateThumbs && reader != null && coverNeedsUpdate) {
                        if (reader.getPageCount() != 0) {
                            if (!thumbFile.exists() || thumbFile.length() == 0) {
                                reportStep(
                                        String.format(generatingThumbs, fileEntry.name),
                                        currentFileIndex,
                                        i
                                );
                                try {
                                    FileOutputStream out = new FileOutputStream(thumbFile);
                                    RenderScript rs = RenderScript.create(KuroReaderApp.getInstance().getApplicationContext());
                                    Bitmap bmp = ThumbnailRequest.blurBitmap(rs, reader.decodePage(0, true));
                                    if (bmp != null) {
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        bmp.recycle();
                                    }
                                    out.close();
                                } catch (Exception err) {
                                    err.printStackTrace();
                                    KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (2) : " + err.getMessage());
                                }
                            }
                            try {
                                reader.close();
                            } catch (Exception ignored) {}
                        }
                    }

                    // This close covers every path that opened a reader, including readers with
                    // zero pages that skipped the inner branches. Exceptions from closing are
                    // swallowed.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception ignored) {}
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() : " + e.getMessage());
                }
            }


            // Progress is total minus one, so with 10 entries the final report is (10, 9). With no
            // entries it is (0, -1).
            onProgress(
                    2004,
                    currentFileIndex, currentFileIndex - 1,
                    appContext.getResources().getString(R.string.sync_library_finished)
            );
            if (libraryChanged) KuroReaderApp.getInstance().reloadItems();
            notifyChanges(libraryChanged);
            onFinished((cancelled) ? 3002 : 3004);
            return;
        }

        // Overrides the preferences: a full sync always updates and generates covers, while
        // scan-only does neither. As a result, scan-only inserts new files without writing their
        // covers.
        updateFiles = generateThumbs = !scanOnly;
        syncLibrary();
    }

    /**
     * Scans all pending folders into newFiles, then opens each found file to insert a new row or
     * refresh an existing one. It ends by clearing the work lists, broadcasting and calling
     * onFinished.
     */
    public final void syncLibrary() {
        final boolean minimalMode = KuroReaderApp.getInstance().isMinimalMode();
        ArrayList<FileItem> newFiles = new ArrayList<>();
        String syncingFile = appContext.getResources().getString(R.string.sync_library_syncing_file);
        String scanningFiles = appContext.getResources().getString(R.string.sync_scanning_files);
        String readingComicInfo = appContext.getResources().getString(R.string.sync_reading_info);
        String readingMetadata = appContext.getResources().getString(R.string.sync_reading_metadata);
        String generatingThumbs = appContext.getResources().getString(R.string.sync_generating_cover);

        // The scanners append to the shared newFiles list; with multiThread on they return only
        // after joining their child threads.
        for (int i = 0; i < pendingItems.size(); i++) {
            if (cancelled) break;

            FolderEntry f = pendingItems.get(i);
            onProgress(
                    2001,
                    pendingItems.size(), i,
                    String.format(scanningFiles, Utils.getLastPathSegment(f.path))
            );
            // Read again for each folder, so local folders switch between File access and document
            // access according to the mode at that moment.
            boolean minimalModeIteration = KuroReaderApp.getInstance().isMinimalMode();

            if (f.type == 0) {
                if (minimalModeIteration) {
                    Uri uri = SafUriUtils.toChildUri(f.path);
                    if (uri != null) {
                        scanDocumentTree(newFiles, uri, f.path);
                    }
                } else {
                    scanFolder(newFiles, f.path);
                }
            } else if (f.type == 5) {
                Uri uri = SafUriUtils.toChildUri(f.path);
                if (uri != null) {
                    scanDocumentTree(newFiles, uri, f.path);
                }
            }
        }

        onProgress(
                2002,
                pendingItems.size(), pendingItems.size() - 1,
                syncingFile
        );
        // Pauses the sync service before the loop that opens archive files.
        SyncService.requestPause(appContext);

        int currentFileIndex = newFiles.size();

        for (int i = 0; i < currentFileIndex; i++) {
            if (cancelled) break;

            FileItem fileEntry = newFiles.get(i);
            ComicReader reader = null;

            try {
                reportStep(
                        String.format(readingComicInfo, fileEntry.name),
                        currentFileIndex,
                        i
                );

                // The cover cache file is derived from the file path, so the same path always maps
                // to the same cover file.
                File thumbFile = Utils.getCoverCacheFile(fileEntry.path);
                ComicBook m = findExistingEntry(fileEntry);

                // Both flags are false whenever generateThumbs or updateFiles is off, which turns
                // scan-only into a pass that inserts new files without covers.
                boolean coverNeedsUpdate = (generateThumbs && (!thumbFile.isFile() || (thumbFile.length() == 0)));
                boolean fileChanged = ((updateFiles) && (m != null) && (m.fileSize != fileEntry.size));
                // A known file with a valid cover and an unchanged size is skipped without opening
                // it.
                if (m != null && !coverNeedsUpdate && !fileChanged) continue;

                // The archive is opened before the new-or-known split. A null reader or a zero
                // page count makes a new file produce no row.
                reader = ComicLoader.tryLoadComic(appContext, fileEntry);
                // A file gets a row only if it isn't in the snapshot and its archive has at least
                // one page; otherwise it goes to the known-file branch, or nowhere.
                if (m == null && reader != null && reader.getPageCount() != 0) {
                    // New file discovered
                    m = new ComicBook();
                    m.fileSource = fileEntry.type;
                    m.numPages = reader.getPageCount();

                    if (coverNeedsUpdate) {
                        reportStep(
                                String.format(generatingThumbs, fileEntry.name),
                                currentFileIndex,
                                i
                        );
                        try {
                            FileOutputStream out = new FileOutputStream(thumbFile);
                            RenderScript rs = RenderScript.create(KuroReaderApp.getInstance().getApplicationContext());
                            Bitmap bmp = ThumbnailRequest.blurBitmap(rs, reader.decodePage(0, true));
                            if (bmp != null) {
                                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                bmp.recycle();
                            }
                            out.close();
                        } catch (Exception thumbErr) {
                            thumbErr.printStackTrace();
                            KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeSyncAndMaintenance() -> Error generating thumb (1) : " + thumbErr.getMessage());
                        }
                    }

                    // The path is stored even when coverNeedsUpdate was false, as in scan-only
                    // mode, which leaves the row pointing at a cover file that may not exist yet.
                    m.cover = thumbFile.getAbsolutePath();
                    reportStep(
                            String.format(readingMetadata, fileEntry.name),
                            currentFileIndex,
                            i
                    );
                    InputStream comicInfo = reader.getComicInfo();
                    if (comicInfo != null) {
                        m.xml = Utils.readStreamToString(comicInfo);
                    }

                    if (m.numPages != 0) {
                        FileNameParser fnp = FileNameParser.parse(fileEntry.name);
                        m.compiledName = fnp.title;
                        if (m.compiledName.length() == 0) {
                            String possibleTitle = Utils.getParentPath(fileEntry.path);
                            if (possibleTitle != null) {
                                m.compiledName = Utils.getLastPathSegment(possibleTitle);
                            }
                        }

                        m.author = fnp.group;
                        m.filepath = Utils.getParentPath(fileEntry.path);
                        if (minimalMode) {
                            m.uri = fileEntry.uri.toString();
                        }
                        m.filename = fileEntry.name;
                        m.type = fileEntry.extension;
                        m.fileSize = fileEntry.size;
                        m.year = fnp.year;
                        m.chapter = fnp.chapter;
                        // Pads a single-character volume with one leading zero, the same rule as
                        // in maintenance.
                        if (fnp.volume != null) m.volume = (fnp.volume.length() == 1) ? "0" + fnp.volume : fnp.volume;
                        m.hd = false;
                        if (m.xml != null) {
                            m.readState = new ComicMetadata(m.xml);
                        }

                        String localId = (m.readState.getSeries() != null) ? m.readState.getSeries() : fnp.title;
                        m.serieId = resolveEntryId(localId, thumbFile.getName());

                        KuroReaderApp.getInstance().database.insertComic(m);
                        libraryChanged = true;
                        addedCount++;
                    }
                    try {
                        reader.close();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                } else if (m != null) {
                    if ((fileChanged) && (updateFiles) && (reader != null)) {
                        if (reader.getPageCount() != 0) {
                            m.numPages = reader.getPageCount();

                            if (!thumbFile.exists() || thumbFile.length() == 0) {
                                reportStep(
                                        String.format(generatingThumbs, fileEntry.name),
                                        currentFileIndex,
                                        i
                                );
                                try {
                                    FileOutputStream out = new FileOutputStream(thumbFile);
                                    RenderScript rs = RenderScript.create(KuroReaderApp.getInstance().getApplicationContext());
                                    Bitmap bmp = ThumbnailRequest.blurBitmap(rs, reader.decodePage(0, true));
                                    if (bmp != null) {
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        bmp.recycle();
                                    }
                                    out.close();
                                } catch (Exception err) {
                                    err.printStackTrace();
                                    KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeSyncAndMaintenance() -> Error generating thumb (2) : " + err.getMessage());
                                }
                            }
                            m.cover = thumbFile.getAbsolutePath();
                            reportStep(
                                    String.format(readingMetadata, fileEntry.name),
                                    currentFileIndex,
                                    i
                            );
                            InputStream comicInfo = reader.getComicInfo();
                            if (comicInfo != null) {
                                m.xml = Utils.readStreamToString(comicInfo);
                            }

                            if (m.numPages != 0) {
                                FileNameParser fnp = FileNameParser.parse(fileEntry.name);
                                m.compiledName = fnp.title;
                                if (m.compiledName.length() == 0) {
                                    String possibleTitle = Utils.getParentPath(fileEntry.path);
                                    if (possibleTitle != null) {
                                        m.compiledName = Utils.getLastPathSegment(possibleTitle);
                                    }
                                }

                                m.author = fnp.group;
                                m.filepath = Utils.getParentPath(fileEntry.path);
                                if (minimalMode) {
                                    m.uri = fileEntry.uri.toString();
                                }
                                m.filename = fileEntry.name;
                                m.type = fileEntry.extension;
                                m.fileSize = fileEntry.size;
                                m.year = fnp.year;
                                m.chapter = fnp.chapter;
                                if (fnp.volume != null) m.volume = (fnp.volume.length() == 1) ? "0" + fnp.volume : fnp.volume;
                                m.hd = false;
                                if (m.xml != null) {
                                    m.readState = new ComicMetadata(m.xml);
                                }

                                String localId = (m.readState.getSeries() != null) ? m.readState.getSeries() : fnp.title;
                                m.serieId = resolveEntryId(localId, thumbFile.getName());

                                KuroReaderApp.getInstance().database.updateComic(m);
                                libraryChanged = true;
                                addedCount++;
                            }
                            try {
                                reader.close();
                            } catch (Exception ignored) {}
                        }
                    } else if (coverNeedsUpdate && reader != null) {
                        if (reader.getPageCount() != 0) {
                            if (!thumbFile.exists() || thumbFile.length() == 0) {
                                reportStep(
                                        String.format(generatingThumbs, fileEntry.name),
                                        currentFileIndex,
                                        i
                                );
                                try {
                                    FileOutputStream out = new FileOutputStream(thumbFile);
                                    RenderScript rs = RenderScript.create(KuroReaderApp.getInstance().getApplicationContext());
                                    Bitmap bmp = ThumbnailRequest.blurBitmap(rs, reader.decodePage(0, true));
                                    if (bmp != null) {
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        bmp.recycle();
                                    }
                                    out.close();
                                } catch (Exception err) {
                                    err.printStackTrace();
                                    KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeSyncAndMaintenance() -> Error generating thumb (3) : " + err.getMessage());
                                }
                            }
                            try {
                                reader.close();
                            } catch (Exception ignored) {}
                        }
                    }
                }

                // Catches readers that none of the branches closed, such as those with zero pages.
                // An exception thrown while processing leaves the reader to the outer catch
                // without closing it.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {}
                }
            } catch (Exception e) {
                e.printStackTrace();
                KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeSyncAndMaintenance() : " + e.getMessage());
            }
        }

        // Clears the pending folders so that a second call works on no folders until run() fills
        // the list again.
        pendingItems.clear();
        newFiles.clear();

        // Reports the finished state with total = file count and progress = count minus one, for
        // example (25, 24) for 25 scanned files.
        onProgress(
                2004,
                currentFileIndex,
                currentFileIndex - 1,
                appContext.getResources().getString(R.string.sync_library_finished)
        );
        if (libraryChanged) KuroReaderApp.getInstance().reloadItems();
        notifyChanges(libraryChanged);
        onFinished((cancelled) ? 3002 : 3004);

    }

    /**
     * Linear search that rebuilds each entry's full path as folder + "/" + filename. This relies
     * on filepath holding the parent folder path, as both passes store it, and costs one pass over
     * the snapshot per scanned file.
     */
    public final ComicBook findExistingEntry(FileItem fileEntry) {
        for (ComicBook m : existingEntries) {
            String fullPath = m.filepath + "/" + m.filename;
            if (fullPath.equals(fileEntry.path)) return m;
        }
        return null;
    }

    /**
     * Returns the series id to store on a comic, or -1 when there is no name. Each database call
     * is made separately, so two callers with the same new name at the same time could both insert
     * a row.
     */
    public final int resolveEntryId(String serieName, String sourceFile) {
        // Without a serie name there is no history entry to link
        if (serieName == null) return -1;

        // Use the existing history entry for this serie or create a new one
        int id = KuroReaderApp.getInstance().database.getSerieId(serieName);
        if (id == -1) {
            // A new series row is created from the name, the cover file name and an empty third
            // value. The long id returned by insertSerie is narrowed to int.
            id = (int) KuroReaderApp.getInstance().database.insertSerie(new String[] {serieName, sourceFile, null});
        }
        return id;
    }

    /**
     * Recursively lists a local folder and adds new comic or archive files to results. Files and
     * subfolders are handled in the order listFiles returns them.
     */
    public final void scanFolder(final ArrayList<FileItem> results, final String filesPath) {
        ArrayList<Thread> threads = new ArrayList<>();
        try {
            File f = new File(filesPath);
            File[] files = f.listFiles();
            // listFiles gives null when the path is not a readable directory. That, like an empty
            // folder, ends the call with nothing added.
            if (files == null || files.length == 0) return;

            for (final File file : files) {
                if (file.isDirectory()) {
                    if (scanSubfolders) {
                        // Each subfolder thread shares results and this task's lock, and the
                        // threads are joined after the loop, so the call still returns only when
                        // its whole subtree is done.
                        if (multiThread) {
                            Thread th = new Thread() {
                                public void run() {
                                    scanFolder(results, file.getAbsolutePath());
                                }
                            };
                            th.start();
                            threads.add(th);
                        } else {
                            scanFolder(results, file.getAbsolutePath());
                        }
                    }
                } else {
                    // Don't duplicate files already on database
                    if (knownPaths.contains(file.getAbsolutePath())) continue;

                    // Create and check new found file
                    FileItem fileEntry = EpubParser.createFileEntry(file);
                    // Files with no name or extension can't be classified and are skipped.
                    if (fileEntry.name == null || fileEntry.extension == null) continue;
                    if (results.contains(fileEntry)) continue;

                    // Add given file to final returned list
                    boolean added = false;
                    // The comic list is tried first and the added flag stops the archive check; an
                    // extension that matches neither list is dropped.
                    if (formatComics) {
                        for (String ext : comicExtensions) {
                            if (fileEntry.extension.equalsIgnoreCase(ext)) {
                                synchronized (this) {
                                    results.add(fileEntry);
                                }
                                added = true;
                                break;
                            }
                        }
                    }
                    if (!added && showArchives) {
                        for (String ext : archiveExtensions) {
                            if (fileEntry.extension.equalsIgnoreCase(ext)) {
                                synchronized (this) {
                                    results.add(fileEntry);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // joinThreads sits outside the try, so an interrupted join throws out of scanFolder to its
        // caller.
        if (threads.size() != 0)
            joinThreads(threads);
    }

    /**
     * Lists one document folder through the content resolver. absoluteUri is the path-like string
     * extended with each child name, and it is what knownPaths and FileItem.path are matched
     * against.
     */
    public final void scanDocumentTree(final ArrayList<FileItem> results, final Uri treeUri, final String absoluteUri) {
        // Children are read through the content resolver, and each subfolder is scanned again with
        // its own document URI and extended path.
        ArrayList<Thread> threads = new ArrayList<>();
        ContentResolver resolver;
        Cursor cursor = null;

        // A tree URI from the picker yields its root document id. A child URI built during
        // recursion is also a document URI, so its own id is used to list that subfolder instead
        // of the root.
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        if (DocumentsContract.isDocumentUri(KuroReaderApp.getInstance().getApplicationContext(), treeUri)) {
            docId = DocumentsContract.getDocumentId(treeUri);
        }

        // The folder's document URI is needed both to list its children and to build each child's
        // URI under the same tree permission.
        Uri folderUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
        resolver = KuroReaderApp.getInstance().getApplicationContext().getContentResolver();
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(folderUri, docId);

        try {
            cursor = resolver.query(
                    children,
                    new String[] {
                            Document.COLUMN_DOCUMENT_ID,
                            Document.COLUMN_DISPLAY_NAME,
                            Document.COLUMN_SIZE,
                            Document.COLUMN_MIME_TYPE,
                            Document.COLUMN_FLAGS,
                            Document.COLUMN_LAST_MODIFIED
                    },
                    null, null, null
            );

            // A null cursor means the provider returned nothing; finally still runs and the method
            // adds nothing.
            if (cursor == null) return;
            while (cursor.moveToNext()) {
                final FileItem f = new FileItem();
                f.type = 5;
                // Cursor indexes follow the projection order: 0 document id, 1 display name, 2
                // size, 3 MIME type, 5 last modified. Column 4 (flags) is requested but never
                // read.
                f.name = cursor.getString(1);
                f.path = Utils.joinPaths(absoluteUri, f.name);
                f.uri = DocumentsContract.buildDocumentUriUsingTree(folderUri, cursor.getString(0));

                // Scan directory contents
                if (DocumentsContract.Document.MIME_TYPE_DIR.equalsIgnoreCase(cursor.getString(3))) {
                    if (scanSubfolders) {
                        if (multiThread) {
                            Thread th = new Thread() {
                                public void run() {
                                    scanDocumentTree(results, f.uri, f.path);
                                }
                            };
                            th.start();
                            threads.add(th);
                        } else {
                            scanDocumentTree(results, f.uri, f.path);
                        }
                    }
                    continue;
                }

                // Don't duplicate files already on database
                if (knownPaths.contains(f.path)) continue;

                // Takes the text after the last dot in lower case with Locale.ROOT, so
                // "Vol.01.CBZ" gives "cbz" and a name with no dot gives null, which is skipped
                // below.
                f.extension = (f.name.lastIndexOf(".") != -1) ? f.name.substring(f.name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT) : null;
                f.size = cursor.getLong(2);
                f.isSelectable = true;
                f.lastModified = cursor.getLong(5);
                // Duplicate detection uses results.contains, so whether two FileItems are the same
                // depends on FileItem.equals.
                if (f.name == null || f.extension == null) continue;
                if (results.contains(f)) continue;

                // Add given file to final returned list
                boolean added = false;
                if (formatComics) {
                    for (String ext : comicExtensions) {
                        if (f.extension.equalsIgnoreCase(ext)) {
                            synchronized (this) {
                                results.add(f);
                            }
                            added = true;
                            break;
                        }
                    }
                }
                if (!added && showArchives) {
                    for (String ext : archiveExtensions) {
                        if (f.extension.equalsIgnoreCase(ext)) {
                            synchronized (this) {
                                results.add(f);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed on every path, including an early return and exceptions, before
            // any child threads are joined.
            if (cursor != null) cursor.close();
        }
        // Child scans are joined after the cursor is closed, so a parent holds no open cursor
        // while it waits for its subfolders.
        if (threads.size() != 0)
            joinThreads(threads);
    }


    /**
     * Reports per-file progress as step 2003; both passes use it for the reading, metadata and
     * cover phases of each file.
     */
    public final void reportStep(String message, int totalSteps, int currentStep) {
        onProgress(
                2003,
                totalSteps, currentStep,
                message
        );
    }

    /**
     * Sends nothing when there were no changes. Otherwise it first tells the library service to
     * update the book list, then asks the sync service for a full sync, both through in-process
     * local broadcasts.
     */
    public final void notifyChanges(boolean changed) {
        if (changed) {
            Intent tag = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
            tag.putExtra("LibraryManagerService", LibraryAction.UPDATE_BOOK_LIST);
            Intent intent = new Intent("br.com.telbetix.leitor_manga.SYNC_SERVICE");
            intent.putExtra("SyncService", SyncService.SyncRequest.REQUEST_FULL_SYNC);

            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(appContext);
            mgr.sendBroadcast(tag);
            // Ask the sync service for a full sync
            mgr.sendBroadcast(intent);
        }
    }

    /**
     * Waits for each thread in order; join(Long.MAX_VALUE) in milliseconds waits in effect with no
     * limit.
     */
    public final void joinThreads(ArrayList<Thread> threads) {
        try {
            for (Thread th : threads) {
                th.join(Long.MAX_VALUE);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so the caller can still see the
            // interrupt. Threads after the interrupted one are not joined.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

}
