/*
 * A subsampling image view that sizes itself from the image's aspect ratio but never grows taller
 * than the enclosing RecyclerView. The part of a taller page that does not fit is reached through
 * scrollOffset, which WebtoonFrameLayout drives using getScrollRange. The shared center point is
 * reused on each scroll step rather than allocated anew.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class WebtoonImageView extends SubsamplingScaleImageView {
    public final PointF center = new PointF();
    public int scrollOffset;
    /**
     * -1 marks the range as not yet computed.
     */
    public int scrollRange = -1;

    public WebtoonImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Vertical range the image can be scrolled at minimum scale.
     * Computed once the view is ready and cached afterwards.
     */
    public final int getScrollRange() {
        // Before the view is ready this skips caching and the return below yields 0, so the
        // computation retries on the next call.
        if (this.scrollRange == -1 && isReady()) {
            float scale = this.getMinScale();
            // Rounds the scaled height up, e.g. 1000 * 1.2345 = 1234.5 becomes 1235, while an
            // exact 1500.0 stays 1500.
            float max = this.getSHeight() * scale;
            int result = (int) max;
            if (max != (float) result) {
                ++result;
            }

            // An image shorter than the view gets range 0 and cannot scroll.
            scrollRange = Math.max(result - this.getHeight(), 0);
        }
        return Math.max(this.scrollRange, 0);
    }

    public final int getScroll() {
        return scrollOffset;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any mode other than EXACTLY lets that dimension follow the image size.
        boolean resizeWidth = widthMode != MeasureSpec.EXACTLY;
        boolean resizeHeight = heightMode != MeasureSpec.EXACTLY;
        int width = widthSize;
        int height = heightSize;
        if (getSWidth() > 0 && getSHeight() > 0) {
            if (resizeWidth && resizeHeight) {
                width = getSWidth();
                height = getSHeight();
            } else if (resizeHeight) {
                // Keeps the aspect ratio, e.g. an 800x2400 image at width 400 gets height 1200.
                height = (int) (((double) getSHeight() / getSWidth()) * width);
            } else if (resizeWidth) {
                width = (int) (((double) getSWidth() / getSHeight()) * height);
            }
        }

        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        int r_height = getRecyclerHeight();
        // Caps the height at the recycler's height. With no RecyclerView ancestor this value is 0,
        // so the measured height becomes 0.
        height = Math.min(height, r_height);
        setMeasuredDimension(width, height);
    }

    @Override
    public int getSuggestedMinimumHeight() {
        int suggestedMinimumHeight = super.getSuggestedMinimumHeight();
        // While the image size is still unknown, the placeholder fills at least the recycler's
        // height.
        if (getSHeight() == 0) {
            int recyclerHeight = getRecyclerHeight();
            if (suggestedMinimumHeight < recyclerHeight) {
                return recyclerHeight;
            }
        }

        return suggestedMinimumHeight;
    }

    public final int getRecyclerHeight() {
        ViewParent parent = getParent();
        // Walks up the ancestors until a RecyclerView is found, returning 0 at the root.
        while (!(parent instanceof RecyclerView)) {
            if (parent == null) {
                return 0;
            }
            parent = parent.getParent();
        }
        RecyclerView recyclerView = (RecyclerView) parent;
        return recyclerView.getHeight();
    }
}
