/*
 * Passes each ReaderEvent to every ActionItem in manager.listeners, in list order, by calling
 * onEvent. The notifier keeps no state except the registry it reads at each dispatch.
 */
package app.toolbar;

import app.events.ReaderEvent;

/**
 * Hands the reader's events to every action of the toolbar registry.
 */
public final class StateNotifier {
    public final ActionDefinition manager;

    public StateNotifier(ActionDefinition manager) {
        this.manager = manager;
    }

    public final void dispatch(ReaderEvent event) {
        for (ActionItem item : manager.listeners) {
            item.onEvent(event);
        }
    }
}
