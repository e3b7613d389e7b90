/*
 * Pairs each comic status with its label string. The constant order is the spinner's row order, so
 * position minus one gives the ordinal: row 2 is READING.
 */
package app.status;

import br.com.telbetix.leitor_manga.R;

/**
 * The statuses a comic can be given in its status spinner (StatusSpinnerAdapter2), in the order of
 * its rows after the header: position 1 new, 2 reading, 3 finished. The library's filter has its
 * own list, status.ReadStatus, which starts with "all".
 */
public enum ReadStatus {
    NEW(R.string.library_comic_new),
    READING(R.string.library_comic_reading),
    FINISHED(R.string.library_comic_finished);

    /** The label's string resource. */
    public final int label;

    ReadStatus(int label) {
        this.label = label;
    }
}
