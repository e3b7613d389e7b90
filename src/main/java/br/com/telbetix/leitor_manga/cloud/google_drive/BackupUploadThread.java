/*
 * Publishes the device's current backup-name list to Drive on a background thread. It merges the
 * given records into the service's shared pendingNames map, then writes every pending name, one
 * per line, to a local file stamped with the current epoch second. It uploads that file over the
 * remote file remoteFileId and asks the service to delete stale backups other than the new name.
 * Status is UPLOADING while it runs and returns to WAITING at the end, whether or not the upload
 * failed.
 */
package br.com.telbetix.leitor_manga.cloud.google_drive;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import com.google.api.client.http.FileContent;

public final class BackupUploadThread extends Thread {

    /**
     * Shared service whose maps, paths, Drive client and status this thread reads and changes
     * without taking a lock of its own.
     */
    public final SyncService service;

    public final ArrayList<BackupNameBuilder> records;

    public BackupUploadThread(SyncService service, ArrayList<BackupNameBuilder> records) {
        this.service = service;
        this.records = records;
    }

    @Override
    public void run() {
        service.setStatus(SyncService.SyncState.UPLOADING);

        for (BackupNameBuilder record : this.records) {
            // When a book key is already pending, its remoteFiles entry is dropped before the
            // freshly built name replaces it in pendingNames.
            if (this.service.pendingNames.get(record.bookKey) != null) {
                this.service.remoteFiles.remove(record.bookKey);
            }
            this.service.pendingNames.put(record.bookKey, record.buildFileName());
        }
        StringBuilder content = new StringBuilder();
        // The stamp is in seconds, not milliseconds. It is computed once so that the local file
        // name, the Drive name and the name passed to deleteStaleBackups all match.
        long now = System.currentTimeMillis() / 1000L;
        try {
            for (String name : this.service.pendingNames.values()) {
                content.append(name).append("\n");
            }
            // The file is opened in append mode, so a second run within the same second adds to
            // the existing file instead of replacing it.
            FileWriter writer = new FileWriter(this.service.backupDir + this.service.bookListPrefix + this.service.deviceId + '_' + now, true);
            writer.append(content.toString());
            writer.close();
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
            metadata.setName(this.service.bookListPrefix + this.service.deviceId + '_' + now);
            File local = new File(this.service.backupDir + this.service.bookListPrefix + this.service.deviceId + '_' + now);
            FileContent fileContent = new FileContent("text/plain", local);
            this.service.driveService.files().update(this.service.remoteFileId, metadata, fileContent).execute();
            this.service.deleteStaleBackups(this.service.bookListPrefix + this.service.deviceId + '_' + now);
        } catch (Exception e) {
            // The error is only logged, and execution falls through to the WAITING status below.
            e.printStackTrace();
            String messageError = e.getMessage();
            if (messageError != null) {
                KuroReaderApp.getInstance().broadcastLog("SyncService -> syncBackupFile() -> Thread::sync : " + e.getMessage());
            }
        }
        service.setStatus(SyncService.SyncState.WAITING);
    }
}
