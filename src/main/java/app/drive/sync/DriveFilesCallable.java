package app.drive.sync;

import br.com.telbetix.leitor_manga.cloud.google_drive.SyncService;

import java.io.IOException;
import java.util.concurrent.Callable;

import y7.d;

public final class DriveFilesCallable implements Callable {
    public final SyncService syncService;

    public DriveFilesCallable(SyncService syncService) {
        this.syncService = syncService;
    }

    /**
     * Nothing is caught here, so an IOException from the request reaches whoever calls call().
     */
    @Override
    public final Object call() throws IOException {
        x7.a_2 driveService = syncService.driveService;
        x7.a_2.c_2.c_3 fileListRequest = driveService.new c_2().b();
        fileListRequest.v("files(id, name, mimeType, parents)");
        fileListRequest.x("appDataFolder");
        // The result is cast to d; any other result type throws ClassCastException.
        return (d) fileListRequest.e();
    }
}
