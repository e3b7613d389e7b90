/*
 * Keeps a device's library in sync with Google Drive through one shared receiver: getInstance
 * builds the service once and registers it for local broadcasts, which can start a new listing of
 * online files or mark the sync paused. Building the service creates a backup folder, loads the
 * sync interval, may list online files at once and starts an auto-sync thread. Listing runs on a
 * single-thread executor and reports through success and failure listeners, while DownloadBatch
 * threads take each file from the backup folder or from Drive. Status changes pass through
 * setStatus, which updates the status icon on the UI thread.
 */
package br.com.telbetix.leitor_manga.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import app.reader.core.main.App;
import app.reader.core.main.sync.AutoSyncRunnable;
import app.reader.core.main.sync.OnlineFilesCallable;
import app.reader.core.main.sync.OnlineFilesFailureListener;
import app.reader.core.main.sync.OnlineFilesSuccessListener;
import app.reader.core.main.sync.SyncDownloadBatch;
import app.reader.core.main.sync.SyncStatusUiRunnable;
import app.reader.core.main.sync.ui.ShowProgressRunnable;
import app.reader.core.main.sync.ui.SyncProgressView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SyncService extends BroadcastReceiver {
  /**
   * Static, so it outlives any one service; updateOnlineFilesImpl shows progress on it and
   * destroy2 releases and clears it.
   */
  public static SyncProgressView activeController;

  public enum SyncRequest {
    REQUEST_FULL_SYNC(1),
    REQUEST_PAUSE_SYNC(2),
    REQUEST_BOOKMARK_SYNC(3),
    REQUEST_FAVORITES_SYNC(4);

    SyncRequest(int code) {}
  }

  public enum SyncStatus {
    WAITING(0),
    ERROR(1),
    PAUSED(2),
    GETTING_LIST(3),
    DOWNLOADING(4),
    UPLOADING(5),
    UPDATING_LOCAL(6);
    public int code;

    SyncStatus(int code) {
      this.code = code;
    }
  }

  /**
   * Changed by setStatus and by a pause request in onReceive, which sets only this field and
   * leaves the status icon as it was.
   */
  public SyncStatus syncState = SyncStatus.WAITING;

  public HashMap<String, com.google.api.services.drive.model.File> remoteFilesByName = new HashMap<>();
  public HashMap<String, String> fileIds = new HashMap<>();
  public String backupDir;
  public String bookListPrefix = "book_list_";
  public String deviceHash;
  public String currentSyncId;
  /**
   * One worker thread, so listing tasks from updateOnlineFilesImpl run one at a time in the order
   * they were requested.
   */
  public final Executor executor = Executors.newSingleThreadExecutor();
  public FragmentActivity activity;
  public ArrayList<com.google.api.services.drive.model.File> pendingFiles = new ArrayList<>();
  public int syncIntervalSeconds = 10;
  public final Drive driveClient;
  public int syncAttempts = 0;
  public boolean autoSyncEnabled = true;

  public SyncService(Drive driveClient, FragmentActivity activity) {
    new ArrayList<>();
    new ArrayList<>();
    this.driveClient = driveClient;
    this.activity = activity;
    backupDir = activity.getFilesDir().getAbsolutePath() + "/drive_backup/";
    deviceHash = Utils.MD5(android.os.Build.MODEL + android.os.Build.BRAND + android.os.Build.PRODUCT);
    if (!new File(this.backupDir).exists()) {
      new File(this.backupDir).mkdirs();
    }

    loadSyncInterval();

    // The "gd_app_start" preference defaults to true, so with no saved choice the online list is
    // fetched at once; otherwise the status button just shows the checked cloud icon.
    if (App.instance.settings.prefs.getBoolean("gd_app_start", true)) {
      updateOnlineFilesImpl();
    } else {
      ((CircleButton) activity.findViewById(R.id.sync_status)).setIcon(R.drawable.ic_cloud_check_outline);
    }

    autoSyncEnabled = App.instance.settings.prefs.getBoolean("gd_sync_interval", true);
    new Thread(new AutoSyncRunnable(this)).start();
  }

  /**
   * Undoes getInstance by unregistering and clearing the static instance, so the next getInstance
   * call builds and registers a new service; any exception is only logged.
   */
  public void destroy2(Context context) {
    try {
      if (activeController != null) activeController.release();
      activeController = null;
      LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(instance);
      instance = null;
    } catch (Exception e) {
      App.instance.log("SyncService -> destroy() : " + e.getMessage());
      e.printStackTrace();
    }
  }

  public void loadSyncInterval() {
    // Maps the stored choice to seconds, for example 3 gives 60 * 5 = 300; a value outside 0 to 4
    // keeps the current interval, 10 on a new service.
    switch (App.instance.settings.prefs.getInt("gd_sync_interval_time", 0)) {
      case 0: syncIntervalSeconds = 10; break;
      case 1: syncIntervalSeconds = 30; break;
      case 2: syncIntervalSeconds = 60; break;
      case 3: syncIntervalSeconds = 60 * 5; break;
      case 4: syncIntervalSeconds = 60 * 10; break;
    }
  }

  @Keep
  public void updateOnlineFilesImpl() {
    // The listeners are added after submission; a Task still calls them if it has already
    // finished, on the main thread.
    Task task = Tasks.call(executor, new OnlineFilesCallable(this));
    SyncProgressView controller = activeController;
    if (controller != null) {
      ViewGroup container = controller.container;
      if (container != null) {
        container.post(new ShowProgressRunnable(controller, true));
      }
    }
    setStatus(SyncStatus.GETTING_LIST);
    task.addOnSuccessListener(new OnlineFilesSuccessListener(this));
    task.addOnFailureListener(new OnlineFilesFailureListener(this));
  }

  public static SyncService instance;
  /**
   * The lock is taken only while no instance exists, and the second null test stops two threads
   * that both saw null from building two services.
   */
  public static SyncService getInstance(FragmentActivity activity, Drive driveClient) {
    if (instance == null) {
      synchronized (SyncService.class) {
        if (instance == null) {
          instance = new SyncService(driveClient, activity);
          IntentFilter filter = new IntentFilter("br.com.telbetix.leitor_manga.SYNC_SERVICE");
          LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(instance, filter);
        }
      }
    }
    return instance;
  }

  /**
   * Non-static, so each batch uses the enclosing service's backup folder and Drive client;
   * subclasses decide what to do with each file's text and with the end of the batch.
   */
  public abstract class DownloadBatch extends Thread {

    public final ArrayList<com.google.api.services.drive.model.File> files;
    public abstract void onContentDownloaded(String content);
    public abstract void onFinished();

    public DownloadBatch(ArrayList<com.google.api.services.drive.model.File> files) {
      this.files = files;
    }

    @Override
    public void run() {
      try {
        for (com.google.api.services.drive.model.File f : files) {
          // A local copy is used instead of downloading again
          if (new File(backupDir, f.getName()).exists()) {
            try {
              // If the copy cannot be opened, the error is printed and the file is skipped without
              // a download.
              onContentDownloaded(Utils.streamToString(new FileInputStream(new File(backupDir, f.getName()))));
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            }
            continue;
          }
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          try {
            Drive.Files.Get stream = driveClient.files().get(f.getId());
            stream.executeMediaAndDownloadTo(os);
            String data = os.toString();
            // The copy is written before the content is handed on, so a later batch finds it and
            // skips the download.
            FileWriter fw = new FileWriter(backupDir + f.getName(), true);
            fw.append(data);
            fw.close();
            onContentDownloaded(data);
            // Pruning follows only a successful download, never a file read from the backup
            // folder.
            removeStaleFiles(f.getName());
          } catch (Exception ex) {
            // A failed file sets ERROR status and is logged, and the loop goes on with the next
            // file.
            String message = ex.getMessage();
            SyncDownloadBatch batch = (SyncDownloadBatch) this;
            App.instance.log(message);
            batch.syncService.setStatus(SyncStatus.ERROR);
            ex.printStackTrace();
            App.instance.log("SyncService::DownloadBatch -> run() -> Loop : " + ex.getMessage());
          }
        }
        // Reached even when some files failed, but not when an exception escapes the loop, which
        // the outer catch only logs.
        onFinished();
      } catch (Exception e) {
        e.printStackTrace();
        App.instance.log("SyncService::DownloadBatch -> run() : " + e.getMessage());
      }
    }
  }

  // Deletes other backup files sharing the first 41 characters of the given name
  public synchronized void removeStaleFiles(String name) {
    // Names of 42 characters or fewer delete nothing; a 50-character name removes other files
    // starting with its first 41 characters and keeps itself.
    if (name.length() > 42) {
      File[] files = new File(backupDir).listFiles();
      if (files != null) {
        for (File file : files) {
          if (!file.getName().equals(name)) {
            if (file.getName().startsWith(name.substring(0, 41))) {
              file.delete();
            }
          }
        }
      }
    }
  }

  public void setStatus(SyncStatus status) {
    syncState = status;
    // The state is stored at once on the calling thread; the icon update is queued on the UI
    // thread only when the layout holds the sync_status view.
    boolean isVisible = activity.findViewById(R.id.sync_status) != null;
    if (isVisible) {
      activity.runOnUiThread(new SyncStatusUiRunnable(this, status));
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Bookmark and favorites requests fall to default and change nothing here.
    switch((SyncRequest) intent.getSerializableExtra("SyncService")) {
      case REQUEST_FULL_SYNC: updateOnlineFilesImpl(); break;
      case REQUEST_PAUSE_SYNC:
        syncState = SyncStatus.PAUSED;
        break;
      default: break;
    }
  }

}
