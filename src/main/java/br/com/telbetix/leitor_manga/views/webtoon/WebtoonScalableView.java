/*
 * Hosts one child and zooms and pans it with pinch, double-tap, drag and fling gestures. One
 * Matrix holds the state, and its scale and translation are copied onto the child's scale and
 * translation properties. Touches pass through dispatchTouchEvent into a gesture detector and a
 * scale detector. Pinches reach onScale, which clamps the scale and calls zoomAt; drags and flings
 * post translations to the matrix. zoomAt, drags and fling frames all end in applyTransform, which
 * clamps the translation into scrollBounds and pushes the result onto the child, with pivotX and
 * pivotY from onMeasure as the centre that translation is measured from.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.view.GestureDetectorCompat;

public class WebtoonScalableView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetectorCompat gestureDetector;
    public final OverScroller scroller;
    public final Matrix matrix;
    /**
     * Cached copy of the matrix's nine values; the getters read only this copy, so
     * updateMatrixValues must run after each matrix change or they return stale numbers.
     */
    public final float[] matrixValues;
    /**
     * Allowed range for getTransX and getTransY at the current scale, set by zoomAt and used both
     * for clamping in applyTransform and as the fling limits.
     */
    public final RectF scrollBounds;
    /**
     * The child's hit rectangle, filled in applyTransform only while the scale is below 1, and
     * read by dispatchTouchEvent to redirect stray touches.
     */
    public final Rect hitRect;

    public boolean zoomEnabled;
    public float pivotX;
    public float pivotY;
    /**
     * Vertical correction from the last clamp, truncated to an int; onScaleEnd clears it.
     */
    public int pendingScrollY;

    public static final int DEFAULT_STATE = 0;

    private float getScale() {
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Measures translation from the centre pivot instead of the matrix origin. Example: scaling by
     * 2 about x 540 from identity gives MTRANS_X of -540, and this returns -540 + 540 * (2 - 1) =
     * 0, so a centred zoom reads as no translation.
     */
    private float getTransX() {
        return matrixValues[Matrix.MTRANS_X] + pivotX * (getScale() - 1);
    }

    private float getTransY() {
        return matrixValues[Matrix.MTRANS_Y] + pivotY * (getScale() - 1);
    }

    private View getTargetChild() {
        return getChildAt(0);
    }

    public WebtoonScalableView(Context cxt, AttributeSet attrs) {
        super(cxt, attrs, DEFAULT_STATE);

        scaleDetector = new ScaleGestureDetector(cxt, this);
        gestureDetector = new GestureDetectorCompat(cxt, new GestureHandler());
        scroller = new OverScroller(cxt, new AccelerateDecelerateInterpolator());
        matrix = new Matrix();
        matrixValues = new float[9];
        scrollBounds = new RectF();
        hitRect = new Rect();

        zoomEnabled = true;
        updateMatrixValues();
    }

    public final void updateMatrixValues() {
        matrix.getValues(matrixValues);
    }

    /**
     * Clamps by posting the overshoot as an extra translation, then re-reads the values before
     * mirroring them onto the child. Example: bounds left -540 and a translation of -600 give minX
     * 60, which brings it back to -540.
     */
    public final void applyTransform() {
        updateMatrixValues();

        // Keep the translation inside the scroll bounds
        float minX = 0;
        if(getTransX() < scrollBounds.left) {
            minX = scrollBounds.left - getTransX();
        } else if(getTransX() > scrollBounds.right) {
            minX = scrollBounds.right - getTransX();
        }

        float minY = 0;
        if(getTransY() < scrollBounds.top) {
            minY = scrollBounds.top - getTransY();
        } else if(getTransY() > scrollBounds.bottom) {
            minY = scrollBounds.bottom - getTransY();
        }

        // The clamped vertical amount is also remembered so that, below scale 1, the child can be
        // scrolled by the same amount further down.
        pendingScrollY = (int) minY;
        matrix.postTranslate(minX, minY);
        updateMatrixValues();

        // Below scale 1 the child is made taller by 1/scale so it still fills this view once
        // shrunk; for example, height 1000 at scale 0.5 asks for 2000.
        int height = getScale() < 1 ? (int) (getHeight() / getScale()) : getHeight();
        View target = getTargetChild();

        if(target != null) {
            target.setScaleX(getScale());
            target.setScaleY(getScale());

            target.setTranslationX(getTransX());
            target.setTranslationY(getTransY());

            // Layout is requested only when the height really changes, so repeated transforms at
            // one scale don't cause layout passes.
            if(height != target.getHeight()) {
                target.getLayoutParams().height = height;
                target.requestLayout();
            }

            // hitRect is refreshed only here, so touch redirection uses the rectangle from the
            // last transform made below scale 1.
            if(getScale() < 1) {
                target.getHitRect(hitRect);
                target.scrollBy(0, pendingScrollY);
                pendingScrollY = 0;
            }
        }
    }

    /**
     * Sets scrollBounds for the target scale first, then scales by the ratio to the current scale
     * so the result lands on targetScale exactly. Above 1, the content may pan pivot * (scale - 1)
     * each way, so pivotX 540 at 2.5 allows -810 to 810. At 1 or below, x is pinned to 0 and y to
     * the single value pivotY - pivotY / scale.
     */
    public final void zoomAt(float targetScale, float focusX, float focusY) {
        float scaleFactor = targetScale / getScale();

        if(targetScale > 1) {
            scrollBounds.set(
                    pivotX * (1 - targetScale),
                    pivotY * (1 - targetScale),
                    pivotX * (targetScale - 1),
                    pivotY * (targetScale - 1)
            );
        } else {
            scrollBounds.set(
                    0, pivotY - pivotY / targetScale,
                    0, pivotY - pivotY / targetScale
            );
        }

        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        applyTransform();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // With zoom off, or with no event, touches go to the children unchanged.
        if(!zoomEnabled || ev == null) {
            return super.dispatchTouchEvent(ev);
        }
        // A new finger down stops a running fling, so the content halts under the finger.
        if(ev.getAction() == MotionEvent.ACTION_DOWN && scroller.computeScrollOffset()) {
            scroller.forceFinished(true);
        }

        // Both detectors see every event before the children do, so a double tap or a pinch is
        // recognised even when a child consumes the touch.
        gestureDetector.onTouchEvent(ev);
        scaleDetector.onTouchEvent(ev);

        // Shift touches outside the hit area of the scaled child
        if(getScale() < 1 && !hitRect.contains((int) ev.getX(), (int) ev.getY())) {
            // The event's x becomes pivotX plus a third of the hit width while y is kept; for
            // example, pivotX 540 and width 300 move it to 640.
            ev.offsetLocation(pivotX - ev.getX() + hitRect.width() / 3f, 0);
        }

        // Cancel ev when scaling
        if(scaleDetector.isInProgress()) {
            // While a pinch is in progress, children get ACTION_CANCEL so they drop any press or
            // scroll they had started.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onMeasure(int w, int h) {
        super.onMeasure(w, h);

        // The pivot is the view centre and is recomputed on each measure, and both scrollBounds
        // and getTransX/getTransY depend on it.
        this.pivotX = getMeasuredWidth() / 2f;
        this.pivotY = getMeasuredHeight() / 2f;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // The new scale is the current scale times the detector's step, clamped to 1..2.5; for
        // example, 2.0 × 1.4 = 2.8 becomes 2.5.
        zoomAt(Math.min(
                Math.max(getScale() * detector.getScaleFactor(), 1f),
                2.5f
        ), detector.getFocusX(), detector.getFocusY());

        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to send onScale events for this gesture.
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        // Reset pending scroll value
        pendingScrollY = 0;
    }

    public final void setZoomEnable(boolean zoomEnable) {
        this.zoomEnabled = zoomEnable;

        // Switching zoom on or off resets any zoom to scale 1 about the centre.
        if(getScale() != 1) {
            zoomAt(1, pivotX, pivotY);
        }
    }

    /**
     * Turns double taps, drags and flings into matrix changes; it is also the Runnable that
     * advances a fling one animation frame at a time.
     */
    public final class GestureHandler extends GestureDetector.SimpleOnGestureListener implements Runnable {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Exactly scale 1 goes to 2, and any other scale returns to 1. The steps of the 300 ms
            // animation are handed to ZoomAnimationListener together with the tap event.
            float targetScale = (getScale() == 1 ? 2 : 1);
            ValueAnimator animator = ValueAnimator.ofFloat(getScale(), targetScale);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300);
            animator.addUpdateListener(new ZoomAnimationListener(WebtoonScalableView.this, animator, e));
            animator.start();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // At scale 1 or below, drags are not consumed, so the child can scroll normally.
            if(getScale() <= 1) {
                return false;
            }
            // The distances are the previous position minus the current one, so they are negated
            // to move the content with the finger.
            matrix.postTranslate(-distanceX, -distanceY);
            applyTransform();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(getScale() <= 1) {
                return false;
            }
            // The fling starts from the pivot-relative translation and is limited to scrollBounds,
            // the same range that applyTransform clamps to.
            scroller.fling(
                    (int) getTransX(),
                    (int) getTransY(),
                    (int) velocityX,
                    (int) velocityY,
                    (int) scrollBounds.left,
                    (int) scrollBounds.right,
                    (int) scrollBounds.top,
                    (int) scrollBounds.bottom
            );
            postOnAnimation(this);
            return true;
        }

        @Override
        public void run() {
            // Each frame moves the matrix by the gap between the scroller position and the current
            // translation, then reposts itself until the scroller finishes or a finger down forces
            // it to finish.
            if (scroller.computeScrollOffset()) {
                matrix.postTranslate(
                        scroller.getCurrX() - getTransX(),
                        scroller.getCurrY() - getTransY()
                );
                applyTransform();
                postOnAnimation(this);
            }
        }
    }
}
