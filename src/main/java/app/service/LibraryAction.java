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
    RESERVED_2,
    /** Rebuild the filter bar. */
    UPDATE_FILTER,
    /** Reload the book list after the library changed. */
    UPDATE_BOOK_LIST,
    /** Start the cloud sync status. */
    START_CLOUD_SERVICE,
    /** The sync service stopped. */
    EXIT_SYNC_SERVICE
}
