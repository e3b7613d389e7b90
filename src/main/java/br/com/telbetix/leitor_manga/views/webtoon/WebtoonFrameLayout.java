/*
 * Wraps a WebtoonImageView, looked up by id, and turns a vertical scroll delta into a change of
 * that view's scroll offset. The offset is clamped to the view's scroll range, and the image is
 * then recentred at minimum scale. The amount actually moved is returned, so the recycler view
 * knows how much of the drag this page absorbed.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import br.com.telbetix.leitor_manga.R;

public class WebtoonFrameLayout extends FrameLayout {
    public WebtoonImageView imageView;

    public WebtoonFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Looks the child up once and caches it in the field for later calls.
     */
    private WebtoonImageView getImageView() {
        if (this.imageView == null) {
            this.imageView = findViewById(R.id.img_layout);
        }
        return imageView;
    }

    /**
     * Consume scroll delta by scrolling the image view.
     * Returns the part of the delta that was actually scrolled.
     */
    public final int consumeScroll(int delta) {
        if (delta == 0) {
            return 0;
        }

        int scroll = getImageView().getScroll();
        WebtoonImageView view = getImageView();
        int scrollRange = view.getScrollRange();
        // A range of 0 means the image fits or is not ready yet, so nothing moves and 0 is
        // returned.
        if (scrollRange != 0) {
            // Clamps to [0, range], e.g. offset 100, delta -250, range 500 gives 0.
            int newPosition = Math.max(view.scrollOffset + delta, 0);
            view.scrollOffset = Math.min(newPosition, scrollRange);
            // The new y centre, in source pixels, is the viewport middle plus the offset, divided
            // by the minimum scale.
            view.center.set(view.getSWidth() / 2f, (view.getHeight() / 2f + view.scrollOffset) / view.getMinScale());
            // Jump straight to the new center at minimum scale
            float minScale = view.getMinScale();
            PointF center = view.center;
            view.setScaleAndCenter(minScale, center);
        }
        // The offset difference is the clamped consumption, e.g. offset 450, range 500, delta 100
        // returns 50.
        return getImageView().getScroll() - scroll;
    }
}
