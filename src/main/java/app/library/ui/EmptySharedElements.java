package app.library.ui;

import java.util.Map;

/**
 * Shared-element callback that leaves the map unchanged.
 */
public final class EmptySharedElements
extends a0.x {
    @Override
    public final void a(Map map) {
    }
}
