/*
 * Shows a non-cancellable progress dialog while a LoadingCallback's work runs on a background
 * thread. Callers call configure with a title and callback before showing the dialog. onResume
 * starts the thread once through UiTaskRunnable with code 19, and dismisses at once if no callback
 * was given. The callback's onSuccess and onError post follow-up runnables to the fragment's view,
 * or dismiss the fragment directly when it has no view.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.telbetix.leitor_manga.R;

import app.base.BaseDialogFragment;

public class LoadingDialog extends BaseDialogFragment {
    public LoadingCallback callback;
    public int titleRes;
    public int messageRes;
    /**
     * Set when the work starts, so a later resume, for example after a pause, does not start it
     * again. configure resets it.
     */
    private boolean taskStarted;

    public static LoadingDialog newInstance() {
        LoadingDialog frag = new LoadingDialog();
        int style = 0, theme = R.style.CurrentTheme_DesignDialog;
        frag.setStyle(style, theme);
        return frag;
    }

    @Override
    public boolean isFilePicker() {
        return true;
    }

    @Override
    public void onInflateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_loading_dialog, container, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.callback != null) {
            if (!taskStarted) {
                taskStarted = true;
                new Thread(new app.ui.listeners.UiTaskRunnable(callback, 19)).start();
            }
        } else dismiss();
    }

    /**
     * messageRes is reset to 0 so onViewCreated leaves the message view with its layout text.
     */
    public final void configure(int title, LoadingCallback callback) {
        this.titleRes = title;
        this.messageRes = 0;
        this.callback = callback;
        this.taskStarted = false;
        // Cancelling is disabled so the dialog can't be closed while the work is running.
        this.setCancelable(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.dialog_content).setClipToOutline(true);

        TextView textView;
        // A resource id of 0 means none was given, so the layout's own text stays.
        if (titleRes != 0) {
            textView = view.findViewById(R.id.dialog_title);
            textView.setText(titleRes);
        }

        if (messageRes != 0) {
            textView = view.findViewById(R.id.dialog_message);
            textView.setText(messageRes);
        }
    }

    /**
     * The fragment field must be set for the callbacks to do anything. onSuccess and onError
     * return silently when it is null or its isAdded() is false.
     */
    public static class LoadingCallback {
        public androidx.fragment.app.DialogFragment fragment;

        public void onSuccess() {
            if (fragment == null || !fragment.isAdded()) return;
            // Work is posted to getView() when it exists. Otherwise dismiss runs directly on the calling
            // thread.
            if (fragment.getView() != null) fragment.getView().post(new app.ui.listeners.UiRefreshRunnable(this, 11));
            else fragment.dismiss();
        }

        public void onError(final Exception e) {
            if (fragment == null || !fragment.isAdded()) return;
            // The posted runnable receives this callback but not the exception.
            if (fragment.getView() != null) fragment.getView().post(new app.ui.listeners.UiStepRunnable(this, 15));
            else fragment.dismiss();
        }

        /**
         * The base implementation throws a NullPointerException, so any callback whose doWork runs
         * must override it.
         */
        public void doWork() {
            throw null;
        }
    }
}
