/*
 * Writes the mapping label and a percentage into the reader's progressText; for example, progress
 * 42 gives the label followed by " 42%". target must be a ReaderFragment whatever kind holds.
 */
package app.ui.listeners;

import java.util.Locale;

import br.com.telbetix.leitor_manga.R;
import reader.ReaderFragment;

/**
 * Shows a progress value on the UI thread (it replaces R8's merged lambda class c0.g_2).
 */
public final class ProgressRunnable implements Runnable {

    public final Object target;
    public final int progress;
    public final int kind;

    public ProgressRunnable(Object target, int progress, int kind) {
        this.target = target;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // kind 2: the page map of the reader is being built. The page counter shows the mapping
        // progress until setDoublePage redraws the page.
        ReaderFragment reader = (ReaderFragment) target;
        // When progressText is null the update is dropped silently instead of throwing.
        if (reader.progressText != null) {
            reader.progressText.setText(String.format(Locale.getDefault(), "%s %d%%",
                    reader.getString(R.string.viewer_page_mode_mapping), progress));
        }
    }
}
