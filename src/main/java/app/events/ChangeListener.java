/*
 * No arguments are passed; the listener rereads whatever adapter state it needs.
 */
package app.events;

/**
 * Told when a library adapter's selection or contents change, so the host can refresh its
 * selection bar.
 */
public interface ChangeListener {
    void onChanged();
}
