/*
 * Shared-element callback that leaves the element map unchanged, altering no mapping.
 */
package app.library.ui;


import java.util.Map;

public final class EmptyMapCallback extends androidx.core.app.SharedElementCallback {
    @Override
    public void onMapSharedElements(java.util.List<String> names, Map<String, android.view.View> map) {
    }
}
