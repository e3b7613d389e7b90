/*
 * Status choices with their label resources. Each constant's position is its meaning, so adding or
 * reordering constants changes the stored filter values and the spinner positions.
 */
package status;

import br.com.telbetix.leitor_manga.R;

/**
 * The reading-status choices of the status spinners, in the order the spinners (and the stored
 * reading filter) use: ALL (no status filter), then the statuses of ReadStatusUtils, whose values
 * are these ordinals (NEW 1, READING 2, UNREAD 3, FINISHED 4).
 */
public enum ReadStatus {
    ALL(R.string.comic_title_all),
    NEW(R.string.library_comic_new),
    READING(R.string.library_comic_reading),
    UNREAD(R.string.library_comic_unread),
    FINISHED(R.string.library_comic_finished);

    /** The label's string resource. */
    public final int label;

    ReadStatus(int label) {
        this.label = label;
    }
}
