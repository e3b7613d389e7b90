/*
 * Supplies a view's outline from a CircleButton's clipPath as a convex path, read again each time
 * the framework asks for the outline.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import br.com.telbetix.leitor_manga.views.widget.CircleButton;

public final class CircleOutlineProvider extends ViewOutlineProvider {
    public final CircleButton button;

    public CircleOutlineProvider(CircleButton button) {
        this.button = button;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setConvexPath(button.clipPath);
    }
}
