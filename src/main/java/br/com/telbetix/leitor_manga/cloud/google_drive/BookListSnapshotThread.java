/*
 * Runs on its own thread to write each book's reading state as one line of a text snapshot, keep
 * it in the local backup folder and upload it to the Drive app-data folder. On success it stores
 * the new remote id, removes older matching local files and sets the service back to WAITING. On
 * any failure it restarts the online listing and ends in ERROR.
 */
package br.com.telbetix.leitor_manga.cloud.google_drive;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.model.ComicBook;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;

import com.google.api.client.http.FileContent;

import com.google.api.services.drive.Drive;

public final class BookListSnapshotThread extends Thread{

    public final SyncService service;

    public BookListSnapshotThread(SyncService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ArrayList<ComicBook> newBooks = KuroReaderApp.getInstance().getItemsCopy();

        StringBuilder datadb = new StringBuilder();
        // Seconds since the epoch; this one value names both the local file and the uploaded file,
        // so the name built below must use it every time.
        long date = System.currentTimeMillis() / 1000;

        try {
            for (int i = 0; i < newBooks.size(); i++) {
                ComicBook book = newBooks.get(i);
                // recupera o id/filename do arquivo
                String id = Utils.MD5(book.filename + book.fileSize);
                // monta a string de dados do arquivo
                datadb.append(id + "_" + book.savedPage + "_" + book.maxPage + "_" + book.lastRead + "_" +
                        (book.favorite ? "1" : "0") + "_" +
                        "0");

                datadb.append("\n");
            }

            // salva no disco local como cache
            FileWriter writer = new FileWriter(service.backupDir + service.bookListPrefix + service.deviceId + "_" + date, true);
            writer.append(datadb.toString());
            writer.close();

            // envia a lista para a pasta de dados do app no drive
            com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();

            body.setParents(Collections.singletonList("appDataFolder"));

            body.setName(service.bookListPrefix + service.deviceId + "_" + date);

            // Points at the file just written, since the upload reads its content from disk.
            File backupFile = new File(service.backupDir + service.bookListPrefix + service.deviceId + "_" + date);

            FileContent fileContent = new FileContent("text/plain", backupFile);

            Drive driveService = service.driveService;

            Drive.Files requests = driveService.files();

            Drive.Files.Create request = requests.create(body, fileContent);

            // Only the id field is requested back, which is all that is used afterwards.
            request.setFields("id");

            com.google.api.services.drive.model.File remoteFile = request.execute();

            service.remoteFileId = remoteFile.getId();

            // apaga os caches desnecessários
            service.deleteStaleBackups(service.bookListPrefix + service.deviceId + "_" + date);

            service.setStatus(SyncService.SyncState.WAITING);
        } catch (Exception e) {
            // updateOnlineFilesImpl sets GETTING_LIST synchronously and ERROR is set right after,
            // so ERROR is the status on return until the listing's callbacks change it.
            service.updateOnlineFilesImpl();
            service.setStatus(SyncService.SyncState.ERROR);

            e.printStackTrace();
            if(e.getMessage() != null) {
                KuroReaderApp.getInstance().broadcastLog("SyncService -> onRefreshOnlineList() -> Thread::createFirstDatabase : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
