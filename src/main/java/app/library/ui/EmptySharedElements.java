/*
 * Shared element callback that leaves the name-to-view map exactly as the transition passed it in.
 */
package app.library.ui;

import java.util.Map;

public final class EmptySharedElements
extends androidx.core.app.SharedElementCallback {
    @Override
    public final void onMapSharedElements(java.util.List<String> names, Map<String, android.view.View> map) {
    }
}
