/*
 * Coordinates Google Drive sync as a single app-wide instance that is also a local broadcast
 * receiver. Construction prepares a backup folder under the app's files directory, derives a
 * device id, reads the sync settings, optionally starts a listing at once and launches the polling
 * thread. Listing runs on a single-thread executor with results handled on the main thread, and
 * status changes are mirrored to the host's sync icon. destroy pauses the active controller and
 * clears the static fields, which also ends the polling loop.
 */
package br.com.telbetix.leitor_manga.cloud.google_drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import controller.SyncController;
import controller.SyncStateRunnable;

import app.drive.sync.DriveFilesCallable;

import app.ui.listeners.MultiCallbackDispatcher;
import app.ui.listeners.SwitchCallback;
import app.ui.listeners.UiRunnable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public class SyncService extends BroadcastReceiver{
    /**
     * Shared with destroy, which pauses it, and with updateOnlineFilesImpl, which posts a state
     * update to its status view.
     */
    public static SyncController activeSyncController;

    public final Drive driveService;

    public FragmentActivity host;

    public static SyncService instance;

    /**
     * Codes are ordered so that anything above 1 means paused or busy; the polling task relies on
     * that to skip new listings.
     */
    public enum SyncState {
        WAITING(0), ERROR(1), PAUSED(2), GETTING_LIST(3), DOWNLOADING(4), UPLOADING(5), UPDATING_LOCAL(6);

        public int code;

        SyncState(int code) {
            this.code = code;
        }
    }

    public SyncState status = SyncState.WAITING;

    /**
     * One worker thread, so listing calls queue up and run one at a time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public String backupDir;

    public HashMap<String, com.google.api.services.drive.model.File> remoteFiles = new HashMap<>();

    public HashMap<String, String> pendingNames = new HashMap<>();

    public String deviceId;

    public String remoteFileId;

    public String bookListPrefix = "book_list_";

    public ArrayList<com.google.api.services.drive.model.File> pendingFiles = new ArrayList<>();

    public int syncIntervalSeconds = 10;

    public int elapsedTicks = 0;
    public boolean autoSyncEnabled = true;

    public SyncService(Drive driveService, FragmentActivity host){
        this.driveService = driveService;

        this.host = host;

        // Ends with a slash because file names are appended to it by plain string concatenation.
        backupDir = host.getFilesDir().getAbsolutePath() + "/drive_backup/";

        // Derived from model, brand and product only, so devices reporting the same three values
        // share it.
        deviceId = Utils.MD5(Build.MODEL + Build.BRAND + Build.PRODUCT);

        // Verifica se a pasta do cache está criada
        if (!new File(backupDir).exists()) {
            new File(backupDir).mkdirs();
        }

        // Carrega o intervalo de sincronização
        updateSyncInterval();

        // With the start-up preference on (the default) a listing begins now; otherwise only the
        // status icon is set.
        if (KuroReaderApp.getInstance().prefs.getBooleanPref("gd_app_start", true)) {
            updateOnlineFilesImpl();
        } else {
            CircleButton sync_status = host.findViewById(R.id.sync_status);

            sync_status.setIcon(R.drawable.ic_cloud_check_outline);
        }

        autoSyncEnabled = KuroReaderApp.getInstance().prefs.getBooleanPref("gd_sync_interval", true);

        // A new polling thread starts for each construction; it stops once the static instance is
        // cleared.
        new Thread(new SyncPollingTask(this)).start();
    }

    /**
     * Creates the service and registers it for the sync broadcast action only on the first call;
     * later calls ignore their arguments and return the existing instance until destroy clears it.
     */
    public static SyncService instance(FragmentActivity host, Drive driveService) {
        if (instance == null) {
            synchronized (SyncService.class) {
                if (instance == null) {
                    instance = new SyncService(driveService, host);

                    IntentFilter broadcastFilter = new IntentFilter("br.com.telbetix.leitor_manga.SYNC_SERVICE");
                    LocalBroadcastManager.getInstance(host.getApplicationContext())
                            .registerReceiver(instance, broadcastFilter);
                }
            }
        }
        return instance;
    }

    /**
     * Maps the stored option 0 to 4 onto 10, 30, 60, 300 or 600 seconds, e.g. option 3 gives 300.
     * Any other value returns early and keeps the current interval, which starts at 10.
     */
    public final void updateSyncInterval() {
        int intervalOption = KuroReaderApp.getInstance().prefs.getIntPref("gd_sync_interval_time", 0);
        int seconds;

        switch (intervalOption) {
            case 0:
                seconds = 10;
                break;
            case 1:
                seconds = 30;
                break;
            case 2:
                seconds = 60;
                break;
            case 3:
                seconds = 300;
                break;
            case 4:
                seconds = 600;
                break;
            default:
                return;
        }

        syncIntervalSeconds = seconds;
    }

    /**
     * The field is set on the calling thread at once; the icon update is posted to the UI thread
     * only when the host currently has the sync status view.
     */
    public final void setStatus(SyncState newState) {
        status = newState;

        if (host.findViewById(R.id.sync_status) != null) {
            host.runOnUiThread(new UiRunnable(this, newState, 4));
        }
    }

    /**
     * Sends the pause request by local broadcast; the receiving instance just sets PAUSED, which
     * makes the polling task skip further listings.
     */
    public static void requestPause(Context context){
        Intent i = new Intent("br.com.telbetix.leitor_manga.SYNC_SERVICE");

        i.putExtra("SyncService", SyncRequest.REQUEST_PAUSE_SYNC);

        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public final void destroy(Context context) {
        try {
            SyncController controller = SyncService.activeSyncController;
            if (controller != null) {
                controller.pauseSync();
            }
            SyncService.activeSyncController = null;
            // Clearing the instance lets instance() build a new service and makes the polling loop
            // exit on its next check.
            SyncService.instance = null;

            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(this);
        }catch(Exception e){
            KuroReaderApp.getInstance().broadcastLog("SyncService -> destroy() : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public enum SyncRequest {
        REQUEST_FULL_SYNC,
        REQUEST_PAUSE_SYNC,
        REQUEST_BOOKMARK_SYNC,
        REQUEST_FAVORITES_SYNC
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The extra must be present, since switching on a null enum throws NullPointerException;
        // bookmark and favorites requests fall through with no effect.
        SyncRequest request = (SyncRequest)intent.getSerializableExtra("SyncService");

        switch(request) {
        case REQUEST_FULL_SYNC:
            updateOnlineFilesImpl();
            break;
        case REQUEST_PAUSE_SYNC:
            status = SyncState.PAUSED;
            break;
        }
    }

    /**
     * Loads each remote metadata file, downloading and caching it only when no local copy with
     * that name exists, and passes the text to onEntryLoaded. onBatchComplete runs after the loop
     * even when single downloads failed. Both hooks throw in this class, so a subclass must
     * override them.
     */
    public class DownloadBatch extends Thread {

        public final ArrayList<com.google.api.services.drive.model.File> files;

        public DownloadBatch(ArrayList<com.google.api.services.drive.model.File> files){
            this.files = files;
        }

        @Override
        public final void run(){
            try {
                for(com.google.api.services.drive.model.File metaFile : files) {

                    // Se o json local não existe
                    if (!new File(backupDir, metaFile.getName()).exists()) {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                        try {
                            // Faz o download dos metadados
                            driveService.files().get(metaFile.getId()).executeMediaAndDownloadTo(outputStream);
                            String content = outputStream.toString();

                            // Opened in append mode, but the file is new here because the
                            // existence check above found none.
                            FileWriter writer = new FileWriter(backupDir + metaFile.getName(), true);
                            writer.append(content);
                            writer.close();

                            onEntryLoaded(content);

                            // Realiza a tarefa de apagar backups desnecessários
                            deleteStaleBackups(metaFile.getName());
                        } catch (Exception e) {
                            KuroReaderApp.getInstance().broadcastLog(e.getMessage());

                            setStatus(SyncState.ERROR);

                            e.printStackTrace();

                            KuroReaderApp.getInstance().broadcastLog("SyncService::DownloadBatch -> run() -> Loop : " + e.getMessage());
                        }
                    } else {
                        try {
                            // Se o arquivo já existe então pode usá-lo como cache
                            String content = Utils.readStreamToString(new FileInputStream(new File(backupDir, metaFile.getName())));

                            onEntryLoaded(content);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                onBatchComplete();
            }catch(Exception e){
                e.printStackTrace();

                KuroReaderApp.getInstance().broadcastLog("SyncService::DownloadBatch -> run() : " + e.getMessage());
            }
        }

        public void onBatchComplete() { throw null; }

        public void onEntryLoaded(String json){ throw null; }
    }

    // Lists the Drive files on the executor and delivers the result on the main thread
    @Keep
    public void updateOnlineFilesImpl() {

        final Executor daemonDriver = executor;

        DriveFilesCallable callable = new DriveFilesCallable(this);

        Objects.requireNonNull(daemonDriver, "Executor must not be null");

        // The callable runs on the single-thread executor; the listeners below receive its
        // outcome.
        Task runner = Tasks.call(daemonDriver, callable);

        SyncController controller = activeSyncController;
        if (controller != null) {
            View statusView = controller.statusView;
            if (statusView != null) {
                statusView.post(new SyncStateRunnable(controller, true));
            }
        }

        // Marks the listing as running, which the polling task treats as busy.
        this.setStatus(SyncService.SyncState.GETTING_LIST);

        SwitchCallback listCallback = new SwitchCallback(this, 4);
        Executor mainExecutor = TaskExecutors.MAIN_THREAD;
        // Both callbacks are delivered on the main thread.
        runner.addOnSuccessListener(mainExecutor, listCallback);

        MultiCallbackDispatcher dispatcher = new MultiCallbackDispatcher(this, 4);
        runner.addOnFailureListener(mainExecutor, dispatcher);
    }

    /**
     * Synchronized; it is called from the snapshot thread and from download batches. Names of 42
     * characters or fewer are ignored. Otherwise every other file whose name shares the first 41
     * characters is deleted, so a file that differs from the current name only after character 41
     * is removed while the current file is kept.
     */
    public final synchronized void deleteStaleBackups(String currentBackupFile) {
        if(currentBackupFile.length() > 42) {
            File[] files = new File(backupDir).listFiles();
            if (files != null) for (File file : files) {
                // Verifica se o arquivo não é o atual e está relacionado com o id atual
                if (!file.getName().equals(currentBackupFile) && file.getName().startsWith(currentBackupFile.substring(0, 41))) {

                    // deleta arquivos desnecessários
                    file.delete();
                }
            }
        }
    }
}
