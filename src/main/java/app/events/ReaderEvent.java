package app.events;

/**
 * What the reader tells its toolbar actions (StateNotifier.dispatch -> ActionItem.onEvent).
 */
public enum ReaderEvent {
    /** The comic is open and its pages are shown. */
    ON_READY,
    /** The reading mode (pager or webtoon list) changed. */
    READING_MODE
}
