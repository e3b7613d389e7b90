/*
 * The scale detector sees touch events in both the intercept and the touch path; its listener is a
 * ZoomGestureForwarder built on this view, and the listener from setOnScaleGestureListener is kept
 * in the public scaleListener field. While a pinch runs, the list takes the gesture from its
 * children and skips RecyclerView's own scrolling.
 */
package br.com.telbetix.leitor_manga.views.zoom_recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.zoom.ZoomGestureForwarder;

/**
 * A RecyclerView that hands pinch gestures to a scale listener (the pages preview grid's
 * ZoomItemAnimator) through ZoomGestureForwarder. While a pinch is in progress the list does not
 * scroll.
 */
public class ZoomRecyclerView extends RecyclerView {
    public ScaleGestureDetector.OnScaleGestureListener scaleListener;
    public final ScaleGestureDetector scaleDetector;

    public ZoomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ZoomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ZoomGestureForwarder(this));
    }

    public void setOnScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        scaleListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        // Returning true once a pinch starts takes the gesture from the child that had it; that
        // child receives a cancel and later events come to onTouchEvent.
        return scaleDetector.isInProgress() || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        // Skipping super during a pinch keeps the list from scrolling or flinging with the
        // fingers.
        if (scaleDetector.isInProgress()) return true;
        return super.onTouchEvent(e);
    }
}
