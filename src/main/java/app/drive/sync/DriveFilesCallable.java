/*
 * Lists the files in the Drive appDataFolder space, asking only for each file's id, name, mime
 * type and parent ids. call runs the request on the calling thread and returns the FileList, and
 * an IOException reaches whoever runs the Callable.
 */
package app.drive.sync;

import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;

import java.io.IOException;
import java.util.concurrent.Callable;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

public final class DriveFilesCallable implements Callable {
    public final SyncService syncService;

    public DriveFilesCallable(SyncService syncService) {
        this.syncService = syncService;
    }

    @Override
    public final Object call() throws IOException {
        Drive driveService = syncService.driveService;
        Drive.Files.List fileListRequest = driveService.files().list();
        fileListRequest.setFields("files(id, name, mimeType, parents)");
        fileListRequest.setSpaces("appDataFolder");
        return fileListRequest.execute();
    }
}
