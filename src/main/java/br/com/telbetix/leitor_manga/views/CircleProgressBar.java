/*
 * Draws a circular progress indicator: an outline ring, a pie wedge that grows clockwise from the
 * top as progress rises, and, at 100 or more, a green fill with a white done icon. setProgress
 * stores the value and redraws.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

public class CircleProgressBar extends View {
    /**
     * No clamping is done; 100 or more counts as done.
     */
    public float progress; // 0 - 100
    public Paint basePaint, backgroundPaint, outlinePaint, progressPaint;
    public float strokeWidth = 4;
    /**
     * Created on the first draw from the size at that time, inset by strokeWidth on each side.
     */
    public RectF progressRect;

    public Drawable doneIcon;
    public int iconPadding;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        basePaint = new Paint();
        basePaint.setColor(Color.WHITE);
        basePaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFF808080);
        backgroundPaint.setStyle(Paint.Style.FILL);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(0xFFA0A0A0);  // Outline color
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(getResources().getColor(R.color.colorControlNormal));  // Progress color
        progressPaint.setStyle(Paint.Style.FILL);

        progress = 0;  // Start with 0 progress

        doneIcon = getResources().getDrawable(R.drawable.ic_done, context.getTheme());
        // The done icon is inset 11dp from every edge of the view.
        iconPadding = Utils.dpToPixels(getContext(), 11);

        doneIcon.setTint(Color.parseColor("#ffffff"));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;

        // Progress 25 gives 90 degrees, drawn from 270 (twelve o'clock) to three o'clock.
        float progressAngle = (progress * 360f / 100);

        if (progressRect == null) {
            progressRect = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
        }

        // The radius comes from the width only, so it fits a square view.
        canvas.drawCircle(centerX, centerY, centerX - 1, outlinePaint);
        progressPaint.setColor((progress >= 100) ? Color.parseColor("#4CAF50") :
                getResources().getColor(R.color.colorControlNormal));

        if (progressAngle > 0) {
            // useCenter true draws a filled wedge instead of an arc line.
            canvas.drawArc(progressRect, 270, progressAngle, true, progressPaint);
        }

        if (progress >= 100) {
            doneIcon.setBounds(iconPadding,
                    iconPadding,
                    getWidth() - iconPadding,
                    getHeight() - iconPadding);
            doneIcon.draw(canvas);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Invalidation schedules onDraw with the new value.
        invalidate();
    }
}
