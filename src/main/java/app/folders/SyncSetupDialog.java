/*
 * Dialog fragment that sets up a library sync, runs it and shows its progress. onViewCreated wires
 * the buttons and, depending on initMode, may call startSync, which swaps the setup panel for the
 * progress panel and starts a SyncWorker. Each progress callback of the worker spawns a
 * SyncProgressThread that posts folder, file or message updates to the UI thread. Those updates
 * read and set the worker's foldersDone and filesDone flags. Dismissing the dialog sets the
 * worker's cancelled flag and unlocks screen rotation.
 */
package app.folders;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialogFragment;
import app.ui.list.ActionClickListener2;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.MultiClickListener;
import app.ui.listeners2.DispatchingClickListener;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class SyncSetupDialog extends BaseDialogFragment {

    /**
     * Defaults to 1 and is replaced in onCreate from the arguments or the saved state.
     */
    public int initMode = 1;
    public SyncWorker syncWorker;
    public MaterialButton actionButton;
    public LinearProgressIndicator progressBar;
    public TextView progressText;
    public TextView foldersText;
    public TextView filesText;

    @Override
    public void onInflateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_library_update_settings, container, true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new SyncDialog(requireContext(), getTheme());
    }

    @Override
    public boolean isFilePicker(){
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in fields because the progress runnables write to these views from outside the
        // fragment.
        progressBar = view.findViewById(R.id.main_progress_bar);
        progressText = view.findViewById(R.id.main_progress_text);
        foldersText = view.findViewById(R.id.total_folders_process);
        filesText = view.findViewById(R.id.total_files_process);

        view.findViewById(R.id.format_pdf).setVisibility(View.GONE);
        actionButton = view.findViewById(R.id.btn_current_sync_action);
        actionButton.setOnClickListener(new ButtonActionListener(this, 14));

        view.findViewById(R.id.execute_maintenance).setOnClickListener(new ActionClickListener2(this, view, 4));
        view.findViewById(R.id.execute_sync).setOnClickListener(new MultiClickListener(this, view, 9));
        view.findViewById(R.id.sync_full).setOnClickListener(new DispatchingClickListener(this, view, 8));

        // Mode 3 always starts syncing, mode 1 only when sync_library_disable_dialog is set
        if (initMode == 1) {
            if (!KuroReaderApp.getInstance().prefs.getBooleanPref("sync_library_disable_dialog", false))
                return;
        } else if (initMode != 3) {
            // Mode 2 hides the bottom buttons and the full-sync button and never starts a sync;
            // any mode other than 1, 2 or 3 just returns.
            if (initMode == 2) {
                view.findViewById(R.id.sync_bottom_buttons).setVisibility(View.GONE);
                view.findViewById(R.id.sync_full).setVisibility(View.GONE);
            }
            return;
        }
        // The worker is started with mode 1 here, whatever initMode is.
        startSync(view, 1);
    }

    public void startSync(View view, int mode) {
        if (getActivity() != null) {
            // Locking the orientation stops a rotation from recreating the activity mid-sync;
            // onDismiss releases it.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        // While the worker runs, back presses and outside taps can't close the dialog.
        setCancelable(false);
        view.findViewById(R.id.sync_setup).setVisibility(View.GONE);
        view.findViewById(R.id.sync_executing).setVisibility(View.VISIBLE);

        syncWorker = new SyncWorker(this, view.getContext().getApplicationContext(), mode);
        syncWorker.start();

        // Turns on the app-wide log broadcast flag; the check only skips a write that would change
        // nothing.
        if (!KuroReaderApp.getInstance().logBroadcastEnabled) {
            KuroReaderApp.getInstance().logBroadcastEnabled = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            initMode = args.getInt(INIT_MODE);
        if (savedInstanceState != null) {
            initMode = savedInstanceState.getInt(INIT_MODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(INIT_MODE, initMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The worker exists only after startSync. Its cancelled flag is set for the task to
        // observe, and the orientation lock from startSync is lifted.
        if (syncWorker != null)
            syncWorker.cancelled = true;
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static SyncSetupDialog newInstance(int initMode) {
        SyncSetupDialog fragment = new SyncSetupDialog();
        fragment.setStyle(2, R.style.CurrentTheme_DesignDialog);
        Bundle args = new Bundle();
        args.putInt(INIT_MODE, initMode);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String INIT_MODE = "INIT_MODE";

    /**
     * Sync task bound to this dialog; foldersDone and filesDone start false and are set by the UI
     * runnables when their end status arrives.
     */
    public static final class SyncWorker extends LibrarySyncTask {

        public final SyncSetupDialog dialog;
        public boolean foldersDone = false;
        public boolean filesDone = false;

        public SyncWorker(SyncSetupDialog dialog, Context context, int mode) {
            super(context, mode);
            this.dialog = dialog;
        }

        @Override
        public void onProgress(int mode, int max, int index, String message) {
            // Each callback starts a separate thread, so it returns at once and nothing here
            // orders the posts from successive callbacks.
            new SyncProgressThread(this, mode, max, index, message).start();
        }

        @Override
        public void onFinished(int result) {
            // Result 3002 closes the dialog, and 3004 posts a UI task only while the fragment is
            // attached; other results change nothing here.
            if (result == 3002) {
                dialog.dismiss();
            } else if (result == 3004) {
                if (dialog.getActivity() != null)
                    dialog.getActivity().runOnUiThread(new app.ui.listeners.UiTaskRunnable(this, 20));
            }
        }
    }

    public static final class SyncProgressThread extends Thread {

        public final SyncWorker worker;
        private final int mode;
        private final int max;
        private final int index;
        private final String message;

        public SyncProgressThread(SyncWorker worker, int mode, int max, int index, String message) {
            this.worker = worker;
            this.mode = mode;
            this.max = max;
            this.index = index;
            this.message = message;
        }

        @Override
        public void run() {
            // requireActivity throws once the fragment is detached; that and any other exception
            // ends the thread silently.
            try {
                // The message update needs a known position inside the range: max 10 with index 9
                // passes, but index 10 or either value -1 skips it.
                if (max != -1 && index != -1 && index < max) {
                    worker.dialog.requireActivity().runOnUiThread(new MessageProgressUpdate(this, message, max, index));
                }
                // 2001/2002: folder progress and its end, 2003/2004: file progress and its end
                if (mode == 2001 || mode == 2002) {
                    worker.dialog.requireActivity().runOnUiThread(new FolderProgressUpdate(this, index, max, mode));
                } else if (mode == 2003 || mode == 2004) {
                    worker.dialog.requireActivity().runOnUiThread(new FilesProgressUpdate(this, index, max, mode));
                }
            } catch (Exception e) {
            }
        }
    }
}
