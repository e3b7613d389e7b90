/*
 * Runs one thumbnail pool: a Settings copy made by Builder.build, a queue of pending
 * ThumbnailRequests that doubles as the lock, a main-thread Handler, and a Worker that drains the
 * queue. The Worker waits on the queue's monitor while it is empty. Whatever adds a request must
 * therefore hold that monitor and notify it, or the Worker never wakes. Each request is popped
 * under the lock but executed outside it, so adding requests is not blocked by a decode. release()
 * empties the queue and stops the Worker, and a new Worker must be made and started before the
 * pool runs again.
 */
package thumbnails;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.archive.ComicReader;

import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;

import java.util.LinkedList;

/**
 * A pool for ThumbnailRequests: their shared settings, a queue and one worker thread that runs
 * them. The queue is used as a stack (ThumbnailRequest.enqueue pushes), so the latest requested
 * thumbnail, the one most likely on screen, is made first.
 */
public final class ThumbnailConfig {
    /**
     * Whether the adapters load covers through ThumbnailRequest (true) or through Glide (false).
     */
    public static boolean enabled = true;

    public final Settings settings;
    public final LinkedList<ThumbnailRequest> queue = new LinkedList<>();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread rather than on the
     * Worker.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until a Worker is assigned and started, and set back to null by release(). The field
     * itself is not guarded by the queue lock.
     */
    public Worker worker;

    public ThumbnailConfig(Settings settings) {
        this.settings = settings;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Stops the worker and drops the requests still waiting.
     */
    public final void release() {
        // Clearing running under the lock, then calling notifyAll, wakes a Worker blocked in
        // queue.wait(); it sees running false and returns. A request the Worker is already
        // executing outside the lock still runs to its end, because only the flag changes.
        synchronized (queue) {
            queue.clear();
            if (worker != null) {
                worker.running = false;
                queue.notifyAll();
            }
        }
        worker = null;
    }

    /**
     * The values a pool's requests read. flags selects the files resolveFiles reads: 0x10 the
     * reader's temporary page thumbnails, 2 a file's thumbnail, 4 a ComicBook cover, 8 a
     * ComicBook cover or else the file's thumbnail.
     */
    public static final class Settings {
        public int flags;
        public int threads;
        public int width;
        public int height;
        public Bitmap.Config config = Bitmap.Config.RGB_565;
        public ComicReader reader;
        public int pageCount;
    }

    public static final class Builder {
        public int flags;
        public int threads;
        public int width;
        public int height;
        public Bitmap.Config config = Bitmap.Config.RGB_565;
        public final ComicReader reader;

        public Builder() {
            this(null);
        }

        /** For page thumbnails that mode 3 reads from the open comic. */
        public Builder(ComicReader reader) {
            this.reader = reader;
        }

        public final ThumbnailConfig build() {
            Settings s = new Settings();
            s.flags = flags;
            s.threads = threads;
            s.width = width;
            s.height = height;
            s.config = config;
            s.reader = reader;
            // pageCount is read once, at build time. A null reader gives 0, and later changes to
            // the reader's page count never reach Settings.
            s.pageCount = reader != null ? reader.getPageCount() : 0;
            return new ThumbnailConfig(s);
        }
    }

    /**
     * Runs the queued requests one at a time, waiting on the queue while it is empty.
     */
    public final class Worker extends Thread {
        public volatile boolean running = true;

        @Override
        public void run() {
            while (running) {
                ThumbnailRequest request;
                synchronized (queue) {
                    // A loop rather than one wait, so a spurious wakeup, or a notifyAll with
                    // nothing added, goes back to waiting.
                    while (running && queue.isEmpty()) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Needed after the wait: release() wakes the thread with running false and an
                    // empty queue, and pop() on an empty LinkedList would throw.
                    if (!running) return;
                    request = queue.pop();
                }
                // If a request throws an Exception, it is printed and the loop moves on to the
                // next request. An Error ends the thread.
                try {
                    request.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
