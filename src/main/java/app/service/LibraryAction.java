/*
 * Names the requests a library broadcast can carry. The receiver matches on ordinal, so the order
 * of the constants is part of the contract with it.
 */
package app.service;

/**
 * What an ACTION_LIBRARY broadcast asks of the library screen; travels as the serializable
 * "LibraryManagerService" extra, and LibraryFragment.LibraryReceiver tells the actions apart by
 * ordinal. No sender uses ordinal 2.
 */
public enum LibraryAction {
    /** Prepare the shared-element return to the comic the reader ended on. */
    UPDATE_TRANSITION,
    /** Refresh the row (and resume button) of the book at the "item" position. */
    UPDATE_RECENT_BOOK,
    /**
     * Exists only to hold ordinal 2, so the actions after it keep the numbers the receiver's cases
     * expect; UPDATE_BOOK_LIST stays case 3.
     */
    RESERVED_2,
    /**
     * Reload the book list after the library changed: the receiver's case 3 (setupFilter) rebuilds
     * the page in every view, which its senders (scan, collections, status, sorting) need.
     */
    UPDATE_BOOK_LIST,
    /**
     * Reload the plain list and the resume button from the "book" extra, and the History page
     * (case 4); DeleteComicsThread sends it once comics are removed.
     */
    UPDATE_LIST_AND_BOOK,
    /** Start the cloud sync status. */
    START_CLOUD_SERVICE,
    /** The sync service stopped. */
    EXIT_SYNC_SERVICE
}
