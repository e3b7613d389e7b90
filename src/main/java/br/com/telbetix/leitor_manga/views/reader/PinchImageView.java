/*
 * A matrix-scaled image view: updateFitMatrix derives fitMatrix from the drawable's intrinsic
 * size, the padded view size and fitMode, gestures change only outerMatrix, and clampAndApply
 * hands the product (fit, then outer) to the ImageView after nudging the page back into view. A
 * new drawable or fit mode resets the zoom, while a size change refits and keeps it. Touches feed
 * a scale and a gesture detector, and the parent is told not to intercept while zoomed, so a pager
 * only turns pages at scale 1.
 */
package br.com.telbetix.leitor_manga.views.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

/**
 * Page view of the reader: shows its drawable fitted by an ImageFitMode and lets the user zoom
 * (pinch, double tap) and pan it. The shown matrix is the fit matrix followed by the user's
 * zoom matrix (getDisplayMatrix). Taps are reported to the ZoneListener by the zone of the view
 * they hit: 9 is the centre, 1 to 8 go round the border from the right edge counter-clockwise
 * (1 right, 2 top right, 3 top, 4 top left, 5 left, 6 bottom left, 7 bottom, 8 bottom right).
 * A single tap calls onEdgeTouch, a long press onZoneTap.
 */
public class PinchImageView extends AppCompatImageView {

    /** How a page is fitted into the view before any zoom. value is what the preferences store. */
    public enum ImageFitMode {
        CENTER_INSIDE(0),
        FIT_AUTO(1),
        FIT_WIDTH(2),
        FIT_HEIGHT(3),
        WEBTOON(4);

        public final int value;

        ImageFitMode(int value) {
            this.value = value;
        }
    }

    /** Scale types for the fit computations of TileDrawable. */
    public enum PinchScaleType {
        FIT_CENTER, FIT_START, FIT_END, FIT_XY, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    /** Receives the taps on the page. */
    public interface ZoneListener {
        int getReadingMode();

        void onEdgeTouch(int zone);

        void onZoneTap(int zone);
    }

    /** Pooled Matrix and RectF objects, for code that needs many short-lived ones while drawing. */
    public static final class PinchMatrixUtil {
        public static final PinchScaleType defaultScaleType = PinchScaleType.FIT_CENTER;
        /**
         * Each pool keeps at most 16 spare objects and drops the rest; all pool access is
         * synchronized on PinchMatrixUtil, so threads can share the pools.
         */
        public static final ArrayList<Matrix> matrixPool = new ArrayList<>();
        public static final ArrayList<RectF> rectPool = new ArrayList<>();

        public static synchronized Matrix newMatrix() {
            if (matrixPool.isEmpty()) return new Matrix();
            // Takes from the end of the list so removal needs no shifting, and resets the matrix
            // because a recycled one keeps whatever values it had.
            Matrix matrix = matrixPool.remove(matrixPool.size() - 1);
            matrix.reset();
            return matrix;
        }

        public static synchronized void recycleMatrix(Matrix matrix) {
            if (matrix != null && matrixPool.size() < 16) matrixPool.add(matrix);
        }

        public static synchronized RectF newRect() {
            if (rectPool.isEmpty()) return new RectF();
            RectF rect = rectPool.remove(rectPool.size() - 1);
            rect.setEmpty();
            return rect;
        }

        public static RectF newRect(float width, float height) {
            RectF rect = newRect();
            rect.set(0f, 0f, width, height);
            return rect;
        }

        public static synchronized void recycleRect(RectF rect) {
            if (rect != null && rectPool.size() < 16) rectPool.add(rect);
        }

        public static float[] getMatrixValues(Matrix matrix) {
            float[] values = new float[9];
            if (matrix != null) matrix.getValues(values);
            return values;
        }
    }

    public static final float MAX_SCALE = 4f;
    public static final float DOUBLE_TAP_SCALE = 2f;

    public ImageFitMode fitMode = ImageFitMode.CENTER_INSIDE;
    public ZoneListener zoneListener;
    /** The user's zoom and pan, applied after the fit matrix. */
    public final Matrix outerMatrix = new Matrix();
    /**
     * fitMatrix is rebuilt from scratch by updateFitMatrix; drawMatrix is scratch space that
     * getDisplayMatrix fills for clampAndApply and canPan, so those must run on one thread.
     */
    public final Matrix fitMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes ImageView draw with the matrix set in clampAndApply instead of
        // computing its own.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, so successive calls
                // multiply, and zoomBy clamps the total.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed waits until a double tap is ruled out, so a double tap
                // zooms without also reporting an edge touch.
                if (zoneListener != null) zoneListener.onEdgeTouch(zoneAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (zoneListener != null && !scaleDetector.isInProgress())
                    zoneListener.onZoneTap(zoneAt(e.getX(), e.getY()));
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 1.01 tolerates float error around the unzoomed scale 1: at scale 1 a double tap
                // zooms to 2 around the tap, at 3 it resets to the fit.
                if (getScale() > 1.01f) resetZoom();
                else zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Unzoomed pages only pan in FIT_WIDTH and FIT_HEIGHT, where one side may overflow
                // the view; in other modes the drag is left unused.
                if (getScale() <= 1.01f && fitMode != ImageFitMode.FIT_WIDTH && fitMode != ImageFitMode.FIT_HEIGHT)
                    return false;
                // dx and dy are distances scrolled since the last event, so their negatives move
                // the page with the finger; clampAndApply then undoes any move past the edges.
                outerMatrix.postTranslate(-dx, -dy);
                clampAndApply();
                return true;
            }
        });
    }

    public void setImageFitMode(ImageFitMode mode) {
        // A null mode falls back to CENTER_INSIDE, and the zoom is dropped because it was relative
        // to the old fit.
        fitMode = mode == null ? ImageFitMode.CENTER_INSIDE : mode;
        outerMatrix.reset();
        updateFitMatrix();
    }

    public ImageFitMode getImageFitMode() {
        return fitMode;
    }

    public void setZoneListener(ZoneListener listener) {
        zoneListener = listener;
    }

    /** Back to the fitted page, without zoom or pan. */
    public void resetZoom() {
        outerMatrix.reset();
        updateFitMatrix();
    }

    /** The matrix the drawable is shown with (fit, then zoom); into out when given. */
    public Matrix getDisplayMatrix(Matrix out) {
        Matrix result = out != null ? out : new Matrix();
        result.set(fitMatrix);
        result.postConcat(outerMatrix);
        return result;
    }

    public float getScale() {
        // Reads only outerMatrix, so the fit scale is excluded; outerMatrix only gets uniform
        // scales and translations, so MSCALE_X is the zoom factor.
        return PinchMatrixUtil.getMatrixValues(outerMatrix)[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        outerMatrix.reset();
        updateFitMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits for the new size but keeps outerMatrix, so the current zoom survives a resize.
        updateFitMatrix();
    }

    /** Computes the fit matrix for the drawable's size and the view's size. */
    public void updateFitMatrix() {
        Drawable drawable = getDrawable();
        fitMatrix.reset();
        // Sizes exclude padding; if the view or the drawable has no positive size, fitMatrix stays
        // identity and clampAndApply still runs.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            float widthScale = viewWidth / width;
            float heightScale = viewHeight / height;
            float scale;
            switch (fitMode) {
                case FIT_WIDTH:
                case WEBTOON:
                    scale = widthScale;
                    break;
                case FIT_HEIGHT:
                    scale = heightScale;
                    break;
                case FIT_AUTO:
                    // Tall pages fill the width, wide ones the height.
                    scale = height / width > (float) viewHeight / viewWidth ? widthScale : heightScale;
                    break;
                default:
                    // CENTER_INSIDE takes the smaller scale so the whole page fits; the same 1000
                    // by 3000 page gets min(1.08, 0.64) = 0.64.
                    scale = Math.min(widthScale, heightScale);
            }
            fitMatrix.setScale(scale, scale);
            // Narrower pages are centred and wider ones start at the left; WEBTOON and overly tall
            // pages start at the top. For the 0.64 case, dx = (1080 - 640) / 2 = 220 and dy = 0.
            float dx = Math.max(0f, (viewWidth - width * scale) / 2f);
            float dy = fitMode == ImageFitMode.WEBTOON || height * scale > viewHeight ? 0f : (viewHeight - height * scale) / 2f;
            fitMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
        }
        clampAndApply();
    }

    public void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The total zoom is clamped to [1, 4] and postScale applies the ratio reaching it: scale 3
        // with factor 2 gives target 4, ratio 4/3 about the focus. The zoom never drops below 1,
        // so the ratio never divides by zero.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        outerMatrix.postScale(target / scale, target / scale, focusX, focusY);
        clampAndApply();
    }

    /** Keeps the page covering the view where it is bigger than the view, centred where not. */
    public void clampAndApply() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = PinchMatrixUtil.newRect(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getDisplayMatrix(drawMatrix).mapRect(bounds);
            float dx = 0f;
            float dy = 0f;
            int width = getWidth();
            int height = getHeight();
            // Compares with the full view size, padding included. A narrower page is centred:
            // width 800 at left 100 in 1080 gives dx = 140 - 100 = 40; a wider page only gets a
            // gap at either edge closed.
            if (bounds.width() <= width) dx = (width - bounds.width()) / 2f - bounds.left;
            else if (bounds.left > 0) dx = -bounds.left;
            else if (bounds.right < width) dx = width - bounds.right;
            // Vertically the same, except that a short WEBTOON page is pinned to the top instead
            // of centred.
            if (bounds.height() <= height) dy = fitMode == ImageFitMode.WEBTOON ? -bounds.top : (height - bounds.height()) / 2f - bounds.top;
            else if (bounds.top > 0) dy = -bounds.top;
            else if (bounds.bottom < height) dy = height - bounds.bottom;
            PinchMatrixUtil.recycleRect(bounds);
            outerMatrix.postTranslate(dx, dy);
        }
        super.setImageMatrix(getDisplayMatrix(drawMatrix));
        invalidate();
    }

    /** Whether the zoomed page can still move in the direction of a horizontal drag. */
    public boolean canPan(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null) return false;
        RectF bounds = PinchMatrixUtil.newRect(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDisplayMatrix(drawMatrix).mapRect(bounds);
        // Negative direction asks about content hidden past the left edge, positive past the
        // right; the 1 px margin ignores rounding left by clamping.
        boolean result = direction < 0 ? bounds.left < -1f : bounds.right > getWidth() + 1f;
        PinchMatrixUtil.recycleRect(bounds);
        return result;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // An unzoomed page reports no horizontal scroll even if it overflows, so the parent may
        // take the swipe.
        return getScale() > 1.01f && canPan(direction);
    }

    public int zoneAt(float x, float y) {
        // Each axis is split into thirds, a point exactly on a boundary going to the later third;
        // (0.9 w, 0.1 h) is column 2, row 0, zone 2, top right.
        int column = x < getWidth() / 3f ? 0 : x < getWidth() * 2f / 3f ? 1 : 2;
        int row = y < getHeight() / 3f ? 0 : y < getHeight() * 2f / 3f ? 1 : 2;
        final int[][] zones = {{4, 3, 2}, {5, 9, 1}, {6, 7, 8}};
        return zones[row][column];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the page keeps the drag; otherwise the pager may turn the page.
        ViewParent parent = getParent();
        if (parent != null) {
            // Re-decided on every event: the parent may not intercept while pinching, with two or
            // more fingers down, or while zoomed.
            parent.requestDisallowInterceptTouchEvent(scaleDetector.isInProgress() || event.getPointerCount() > 1 || getScale() > 1.01f);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
