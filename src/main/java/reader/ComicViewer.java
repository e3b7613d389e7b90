package reader;

import app.comicinfo.ComicInfoTask;

/**
 * The reader's side of the page-info scan (ComicInfoThread): progress and completion of a
 * ComicInfoTask queued by ReaderFragment.startPageMapping.
 */
public final class ComicViewer {
    public interface ProgressCallback extends ComicInfoTask.ProgressListener {
        void onProgress(int progress);

        void onComplete();
    }
}
