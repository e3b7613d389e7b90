/*
 * Supplies an exit shared-element callback whose mapping hook leaves the shared views as given.
 */
package app.library.ui;

import java.util.Map;

public final class ComicTransitionCallback extends androidx.core.app.SharedElementCallback {
	@Override
	public void onMapSharedElements(java.util.List<String> names, Map<String, android.view.View> map) {
	}
}
