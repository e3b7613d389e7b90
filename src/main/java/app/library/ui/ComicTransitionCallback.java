package app.library.ui;

import java.util.Map;

/**
 * Same empty body as ViewerTransitionCallback; used when a file opens from the options popup.
 */
public final class ComicTransitionCallback extends a0.x {
	@Override
	public void a(Map map) {
	}
}
