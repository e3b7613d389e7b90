/*
 * Draws a rotating arc. The animator updates rotation and invalidates, and draw derives the arc's
 * rect and stroke from the current bounds and scale on every call, so resizing needs no extra
 * step.
 */
package spinner;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate loading spinner: a rotating arc in one colour, centred in the bounds. The scale is
 * the arc's diameter as a fraction of the smaller side of the bounds.
 */
public class SpinnerDrawable extends Drawable implements Animatable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcRect = new RectF();
    /**
     * One turn from 0 to 360. The constructor makes it 1000 ms, linear and endless, so the arc
     * makes one even turn per second.
     */
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    public float scale = 1f;
    public float rotation;

    public SpinnerDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator.setDuration(1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            rotation = (float) a.getAnimatedValue();
            // invalidateSelf only causes a redraw while a callback, such as a view, is attached.
            invalidateSelf();
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height()) * scale;
        // Empty bounds, or a scale of 0 or less, draw nothing.
        if (size <= 0) return;
        // The stroke is a tenth of the diameter.
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        // Insets by half the stroke so the stroke's outer edge stays within the diameter. Bounds
        // of 100 by 60 at scale 1 give size 60, stroke 6 and half 27, so the outer edge reaches 27
        // + 3 = 30 from the centre.
        float half = (size - stroke) / 2f;
        arcRect.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
                bounds.exactCenterX() + half, bounds.exactCenterY() + half);
        // Starting at rotation - 90 puts the arc's start at the top when rotation is 0. The
        // 270-degree sweep leaves a quarter gap that turns with it.
        canvas.drawArc(arcRect, rotation - 90f, 270f, false, paint);
    }

    @Override
    public void start() {
        // Checking isStarted keeps a second start from restarting the turn at 0.
        if (!animator.isStarted()) animator.start();
    }

    @Override
    public void stop() {
        // Cancelling leaves rotation at its last value, so a later draw shows the arc where it
        // stopped.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the arc is painted, so the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
