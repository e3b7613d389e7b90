/*
 * Supplies an exit shared-element callback for row taps whose mapping hook leaves the shared views
 * as given.
 */
package app.library.ui;

import java.util.Map;

public final class ViewerTransitionCallback extends androidx.core.app.SharedElementCallback {
	@Override
	public void onMapSharedElements(java.util.List<String> names, Map<String, android.view.View> map) {
	}
}
