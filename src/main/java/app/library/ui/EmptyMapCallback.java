package app.library.ui;

import app.callbacks.MapCallback;

import java.util.Map;

/**
 * A MapCallback that ignores its result, for calls that need a callback but no reaction.
 */
public final class EmptyMapCallback extends MapCallback {
    @Override
    public void onResult(Map map) {
    }
}
