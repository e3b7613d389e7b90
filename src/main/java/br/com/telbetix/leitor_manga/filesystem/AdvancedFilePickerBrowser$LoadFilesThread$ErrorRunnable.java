package br.com.telbetix.leitor_manga.filesystem;

import android.view.View;

import app.codes.ErrorCodeLookup;
import app.login.ErrorCodeException;
import app.ui.AlertToast;

import br.com.telbetix.leitor_manga.R;

/**
 * Turns a load failure into a screen state on the UI thread. Each code leaves a different view.
 */
public final class AdvancedFilePickerBrowser$LoadFilesThread$ErrorRunnable implements Runnable {

    public final AdvancedFilePickerBrowser$LoadFilesThread loadThread;
    public final ErrorCodeException error;

    @Override
    public final void run() {
        int code = error.code;
        // Code 4 changes nothing on screen.
        if (code != 4) {
            // Code 7 keeps the folder open but shows it as empty and hides the selection bar.
            if (code == 7) {
                loadThread.browser.swipeRefresh.setVisibility(View.GONE);
                loadThread.browser.emptyView.setVisibility(View.VISIBLE);
                int streamError = ErrorCodeLookup.errorStringRes(this.error.code);
                AlertToast.showToastText(loadThread.browser.o(), R.drawable.ic_warning, loadThread.browser.B(streamError), null);
                loadThread.browser.selectionActionLayout.setVisibility(View.GONE);
            } else if (code == 2) {
                int streamError = ErrorCodeLookup.errorStringRes(this.error.code);
                AlertToast.showToastText(loadThread.browser.o(), R.drawable.ic_warning, loadThread.browser.B(streamError), null);
                loadThread.browser.homeScroll.setVisibility(View.VISIBLE);
                loadThread.browser.swipeRefresh.setVisibility(View.GONE);
                loadThread.browser.secondToolbar.setVisibility(View.GONE);
                loadThread.browser.root.findViewById(R.id.divider).setVisibility(View.GONE);
                loadThread.browser.emptyView.setVisibility(View.GONE);
                loadThread.browser.loadingView.setVisibility(View.GONE);
                loadThread.browser.swipeRefresh.setEnabled(false);
                loadThread.browser.swipeRefresh.setRefreshing(false);
                loadThread.browser.selectionActionLayout.setVisibility(View.GONE);
                loadThread.browser.picker.currentRoot = null;
            } else if (code == 12 || code == 13) {
                int streamError = ErrorCodeLookup.errorStringRes(this.error.code);
                AlertToast.showToastText(loadThread.browser.o(), R.drawable.ic_warning, loadThread.browser.B(streamError), null);
                loadThread.browser.picker.currentRoot = this.loadThread.previousFolder;
                loadThread.browser.swipeRefresh.setVisibility(View.VISIBLE);
                loadThread.browser.emptyView.setVisibility(View.GONE);
                loadThread.browser.loadingView.setVisibility(View.GONE);
                loadThread.browser.swipeRefresh.setEnabled(true);
                loadThread.browser.swipeRefresh.setRefreshing(false);
            } else {
                int streamError = ErrorCodeLookup.errorStringRes(this.error.code);
                AlertToast.showToastText(loadThread.browser.o(), R.drawable.ic_warning, loadThread.browser.B(streamError), null);
                loadThread.browser.homeScroll.setVisibility(View.VISIBLE);
                loadThread.browser.swipeRefresh.setVisibility(View.GONE);
                loadThread.browser.secondToolbar.setVisibility(View.GONE);
                loadThread.browser.root.findViewById(R.id.divider).setVisibility(View.GONE);
                loadThread.browser.emptyView.setVisibility(View.GONE);
                loadThread.browser.loadingView.setVisibility(View.GONE);
                loadThread.browser.swipeRefresh.setEnabled(false);
                loadThread.browser.swipeRefresh.setRefreshing(false);
                loadThread.browser.selectionActionLayout.setVisibility(View.GONE);
            }
        }
    }

    public AdvancedFilePickerBrowser$LoadFilesThread$ErrorRunnable(AdvancedFilePickerBrowser$LoadFilesThread externalAdvancedFilePicker, ErrorCodeException kuroDataSourceException) {
        super();
        this.loadThread = externalAdvancedFilePicker;
        this.error = kuroDataSourceException;
    }
}
