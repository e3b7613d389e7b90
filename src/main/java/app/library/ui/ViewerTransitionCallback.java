package app.library.ui;

import java.util.Map;

/**
 * Leaves the shared-element map unchanged; handed to activity.t before the viewer opens.
 */
public final class ViewerTransitionCallback extends a0.x {
	@Override
	public void a(Map map) {
	}
}
