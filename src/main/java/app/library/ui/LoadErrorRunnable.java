/*
 * Applies a folder-load failure on the UI thread, choosing the screen state from the error code.
 * Code 4 only reveals the connection error panel, and code 7 shows the no-files view with a toast.
 * Code 2 and any unlisted code toast and return to the home view, code 2 also clearing
 * currentRoot. Codes 12 and 13 toast, restore the previous root and keep the list visible. Except
 * for 12 and 13, the run ends by hiding the file summary.
 */
package app.library.ui;

import android.view.View;

import br.com.telbetix.leitor_manga.R;
import app.codes.ErrorCodeLookup;
import app.login.ErrorCodeException;
import app.ui.AlertToast;

public final class LoadErrorRunnable implements Runnable {
    
    public final ErrorCodeException error;
    public final FileLoadThread loader;
    
    public LoadErrorRunnable(FileLoadThread loader, ErrorCodeException error) {
        this.loader = loader;
        this.error = error;
    }
    
    @Override
    public void run() {
        
        // Code 4 leaves the loading view and list state unchanged; only the error panel shows,
        // whose reload button is wired in onViewCreated.
        if (error.code == 4) {
            loader.fragment.connectionErrorLayout.setVisibility(View.VISIBLE);
            
        }
        
        else if (error.code == 7) {
            loader.fragment.swipeRefresh.setVisibility(View.GONE);
            loader.fragment.noFiles.setVisibility(View.VISIBLE);
            loader.fragment.loadingView.setVisibility(View.GONE);
            AlertToast.showToastText(loader.fragment.getContext(), R.drawable.ic_warning,
                    loader.fragment.getString(ErrorCodeLookup.errorStringRes(error.code)), null);
            
        } else if (error.code == 2) {
            AlertToast.showToastText(loader.fragment.getContext(), R.drawable.ic_warning,
                    loader.fragment.getString(ErrorCodeLookup.errorStringRes(error.code)), null);
            
            // This mirrors openFolder(null) without clearing the saved provider paths.
            loader.fragment.homeScroll.setVisibility(View.VISIBLE);
            loader.fragment.swipeRefresh.setVisibility(View.GONE);
            loader.fragment.secondToolbar.setVisibility(View.GONE);
            loader.fragment.rootLayout.findViewById(R.id.divider).setVisibility(View.GONE);
            
            if (loader.fragment.isWideLayout()) {
                loader.fragment.folderOptionsLayout.setVisibility(View.GONE);
            }
            
            loader.fragment.noFiles.setVisibility(View.GONE);
            loader.fragment.loadingView.setVisibility(View.GONE);
            loader.fragment.connectionErrorLayout.setVisibility(View.GONE);
            
            loader.fragment.swipeRefresh.setEnabled(false);
            loader.fragment.swipeRefresh.setRefreshing(false);
            
            // Clearing currentRoot means a later reloadCurrentFolder goes home instead of retrying
            // the failed folder.
            loader.fragment.fileManager.currentRoot = null;
        } else if (error.code == 12 || error.code == 13) {
            AlertToast.showToastText(loader.fragment.getContext(), R.drawable.ic_warning,
                    loader.fragment.getString(ErrorCodeLookup.errorStringRes(error.code)), null);
            
            // previousRoot is the root from before openFolder switched it, so this undoes that
            // switch and a reload returns to the prior folder.
            loader.fragment.fileManager.currentRoot = loader.previousRoot;
            loader.fragment.swipeRefresh.setVisibility(View.VISIBLE);
            loader.fragment.noFiles.setVisibility(View.GONE);
            loader.fragment.loadingView.setVisibility(View.GONE);
            loader.fragment.connectionErrorLayout.setVisibility(View.GONE);
            
            loader.fragment.swipeRefresh.setEnabled(true);
            loader.fragment.swipeRefresh.setRefreshing(false);
            // With no earlier folder, the home view comes back.
            if (loader.previousRoot == null)
                loader.fragment.openFolder(null);
            // Returning skips updateFileSummary; when openFolder(null) ran it has already hidden
            // the summary itself.
            return;
        } else {
            // Unlisted codes get the same home view as code 2 but keep currentRoot, so a reload
            // retries the failed folder.
            AlertToast.showToastText(loader.fragment.getContext(), R.drawable.ic_warning,
                    loader.fragment.getString(ErrorCodeLookup.errorStringRes(error.code)), null);
            
            loader.fragment.homeScroll.setVisibility(View.VISIBLE);
            loader.fragment.swipeRefresh.setVisibility(View.GONE);
            loader.fragment.secondToolbar.setVisibility(View.GONE);
            loader.fragment.rootLayout.findViewById(R.id.divider).setVisibility(View.GONE);
            
            if (loader.fragment.isWideLayout()) {
                loader.fragment.folderOptionsLayout.setVisibility(View.GONE);
            }
            
            loader.fragment.noFiles.setVisibility(View.GONE);
            loader.fragment.loadingView.setVisibility(View.GONE);
            loader.fragment.connectionErrorLayout.setVisibility(View.GONE);
            
            loader.fragment.swipeRefresh.setEnabled(false);
            loader.fragment.swipeRefresh.setRefreshing(false);
        }
        loader.fragment.updateFileSummary(false);
    }
}
