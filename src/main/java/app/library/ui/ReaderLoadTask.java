/*
 * Builds the reader's page model off the UI thread and starts page scanning. The source is tried
 * in order: an existing non-directory currentFile, then fileHeader, then currentComic.
 * currentComic is read from its file only when its source is LOCAL and the app is not in minimal
 * mode. A failure is logged and shown in an error dialog. The finally block attaches a fresh
 * ReadHistory and starts scanPages whenever a page model exists.
 */
package app.library.ui;

import reader.ReaderFragment;
import android.os.AsyncTask;

import app.archive.ComicLoader;
import app.archive.ArchiveError;
import app.model.ReadHistory;
import app.model.SourceType;
import app.ui.AlertDialogFragment;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

public final class ReaderLoadTask extends AsyncTask<Boolean, Void, Boolean> {

    public final ReaderFragment reader;

    public ReaderLoadTask(ReaderFragment reader) {
        this.reader = reader;
    }

    @Override
    public Boolean doInBackground(Boolean[] objects) {
        try {
            if (reader.currentFile != null && reader.currentFile.exists() && !reader.currentFile.isDirectory())
                reader.pageModel = ComicLoader.loadComicFromFile(reader.activity, reader.currentFile, false);
            else if (reader.fileHeader != null) reader.pageModel = ComicLoader.loadComic(reader.activity, reader.fileHeader, false);
            else if (reader.currentComic != null) {
                reader.pageModel = SourceType.fromId(reader.currentComic.fileSource) == SourceType.LOCAL && !KuroReaderApp.getInstance().isMinimalMode() ?
                        ComicLoader.loadComicFromFile(reader.activity, reader.currentComic.getFile(), false) : null;
            }
            reader.pageModel.infoKey = reader.getFileHash();
        } catch (Exception e2) {
            e2.printStackTrace();
            AlertDialogFragment alert = AlertDialogFragment.newInstance();
            // The failure message is also broadcast to the app log with a fixed prefix.
            KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> onCreate() -> AsyncTask::startTask(): " + e2.getMessage());
            String errorMessage;
            // When ArchiveError maps the exception to a string resource (anything other than -1),
            // that localized text is used; otherwise its formatted message.
            if (new ArchiveError(e2).getErrorStringRes() != -1) errorMessage = reader.getString(new ArchiveError(e2).getErrorStringRes());
            else errorMessage = new ArchiveError(e2).formatMessage();
            BackPressListener backPressListener = new BackPressListener(this);
            alert.titleResId = R.string.error_opening_file;
            alert.message = errorMessage;
            // The dialog can't be cancelled, so leaving goes through its listener.
            alert.setCancelable(false);
            alert.listener = backPressListener;
            alert.show(reader.fragmentManager, "dialog_error");
        } finally {
            // Runs after both success and failure, so scanning starts whenever pageModel is set.
            if (reader.pageModel != null) {
                reader.readingHistory = new ReadHistory();
                reader.readingHistory.listener = new ReadHistoryListener(this);
                reader.pageModel.scanPages(new ReaderLoadListener(this));
            }
        }
        // Always returns true; failures are reported through the dialog, not through the result.
        return true;
    }
}
