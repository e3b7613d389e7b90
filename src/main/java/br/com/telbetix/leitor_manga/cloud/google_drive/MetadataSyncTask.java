/*
 * Reconciles reading progress between the library and the backup names collected from Drive.
 * onEntryLoaded merges each downloaded line into the service's pendingNames map, keeping for each
 * book key the name with the larger fourth field. onBatchComplete then walks a copy of the library
 * and copies newer remote progress into local items and the database. It queues items with no
 * remote name, or with a newer local lastRead, for upload. If anything changed it broadcasts a
 * library refresh, and it starts a BackupUploadThread for the queue.
 */
package br.com.telbetix.leitor_manga.cloud.google_drive;

import android.content.Intent;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.service.LibraryAction;

import java.util.ArrayList;

public final class MetadataSyncTask extends SyncService.DownloadBatch {
    public final SyncService service;

    public MetadataSyncTask(SyncService service, ArrayList<com.google.api.services.drive.model.File> records) {
        // Qualified superclass constructor call, needed because DownloadBatch is an inner class of
        // SyncService and must be bound to this service instance.
        service.super(records);
        this.service = service;
    }

    @Override
    public void onBatchComplete() {
        SyncService.SyncState waitingState = SyncService.SyncState.WAITING;
        this.service.setStatus(SyncService.SyncState.UPDATING_LOCAL);

        ArrayList<BackupNameBuilder> pendingUploads;
        pendingUploads = new ArrayList<>();
        boolean libraryNeedsRefresh = false;

        for (var comic : KuroReaderApp.getInstance().getItemsCopy()) {

            var localBackupName = new BackupNameBuilder(comic);
            // Looks up the name that onEntryLoaded merged into pendingNames for the same book key.
            String remoteBackupName = this.service.pendingNames.get(localBackupName.bookKey);

            if (remoteBackupName == null) {
                pendingUploads.add(localBackupName);
            } else {

                try {
                    var remoteBackup = BackupNameBuilder.ParsedBackupName.parse(remoteBackupName);
                    // Local progress wins only when strictly newer; equal timestamps fall through
                    // to the comparison below.
                    if (comic.lastRead > remoteBackup.updatedAt) {
                        pendingUploads.add(localBackupName);
                        continue;
                    }

                    // The flag latches: once any item differs from its remote name, later items no
                    // longer change it.
                    if (!libraryNeedsRefresh) {
                        if ((comic.lastRead == remoteBackup.updatedAt
                                && comic.maxPage == remoteBackup.itemCount
                                && comic.savedPage == remoteBackup.itemIndex)) {
                            // Even when the timestamp and both page values match, a changed
                            // favorite flag alone triggers the refresh.
                            libraryNeedsRefresh = comic.favorite != remoteBackup.active;
                        } else {
                            libraryNeedsRefresh = true;
                        }
                    }

                    if (comic.lastRead != remoteBackup.updatedAt
                            || comic.maxPage != remoteBackup.itemCount
                            || comic.savedPage != remoteBackup.itemIndex
                            || comic.favorite != remoteBackup.active) {
                        // Remote values overwrite all four local fields. Both the in-memory item
                        // and the stored progress are then updated.
                        comic.lastRead = remoteBackup.updatedAt;
                        comic.maxPage = remoteBackup.itemCount;
                        comic.savedPage = remoteBackup.itemIndex;
                        comic.favorite = remoteBackup.active;
                        KuroReaderApp.getInstance().applyItemUpdate(comic);
                        KuroReaderApp.getInstance().database.updateProgress(comic);
                    }
                } catch (Exception e) {
                    // A remote name that fails to parse only skips this item, and the loop
                    // continues with the next one.
                    KuroReaderApp.getInstance().broadcastLog("SyncService -> updateLocalDatabase() -> Loop : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        if (libraryNeedsRefresh) {
            Intent it = new Intent("br.com.telbetix.leitor_manga.ACTION_LIBRARY");
            it.putExtra("LibraryManagerService", LibraryAction.UPDATE_BOOK_LIST);
            LocalBroadcastManager.getInstance(this.service.host).sendBroadcast(it);
        }


        if (pendingUploads.size() != 0) {
            synchronized (this.service) {
                BackupUploadThread uploadTask = new BackupUploadThread(this.service, pendingUploads);
                uploadTask.start();
            }
        } else {
            this.service.setStatus(waitingState);
        }
        this.service.setStatus(waitingState);
        this.service.elapsedTicks = 0;
    }

    @Override
    public void onEntryLoaded(String content) {
        if (content.length() != 0) {

            for (String remoteName : content.split("\n")) {
                // The book key is the first 32 characters of the line; a shorter line throws
                // StringIndexOutOfBoundsException out of this method.
                String bookKey = remoteName.substring(0, 32);
                if (this.service.pendingNames.containsKey(bookKey)) {
                    String current = this.service.pendingNames.get(bookKey);
                    // Compares the fourth underscore-separated field as an integer. Example:
                    // existing "..._120" against incoming "..._90" keeps the existing name because
                    // 120 > 90. On a tie the incoming line wins.
                    if (Integer.parseInt(current.split("_")[3]) > Integer.parseInt(remoteName.split("_")[3])) {
                        remoteName = current;
                    }
                    this.service.pendingNames.remove(bookKey);
                }
                this.service.pendingNames.put(bookKey, remoteName);
            }
        }
    }
}
