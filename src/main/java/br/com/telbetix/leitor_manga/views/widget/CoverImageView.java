/*
 * Shows a cover image in a box 1.5 times as tall as it is wide, over a theme-coloured background,
 * with an animated spinner standing in until an image arrives. Clearing the image (a null bitmap,
 * a null drawable or resource 0) brings the spinner back through startProgress. Setting a real
 * image stops and drops the spinner through stopProgress. The spinner also stops when the screen
 * turns off and follows window focus; setCanShowProgress(false) turns it off entirely.
 */
package br.com.telbetix.leitor_manga.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import android.graphics.drawable.Animatable;

import androidx.appcompat.widget.AppCompatImageView;

import spinner.SpinnerDrawable;

public class CoverImageView extends AppCompatImageView {
    public SpinnerDrawable progressDrawable;
    /**
     * Reapplied on every measure, so CENTER_CROP holds unless this field is changed.
     */
    public ImageView.ScaleType scaleType;

    public boolean showProgress;

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleType = ImageView.ScaleType.CENTER_CROP;
        showProgress = true;

        // Shows the spinner from the start, until an image is set.
        startProgress();
    }

    public final void hideDrawable() {
        if (getDrawable() != null) {
            // Makes the current drawable, spinner or image, invisible without removing it; nothing
            // here restores its alpha.
            getDrawable().setAlpha(0);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            // The accent colour fills the whole canvas first, so cropped or transparent areas show
            // it; any exception from drawing is swallowed.
            canvas.drawColor(Utils.resolveThemeAttr(getContext(), R.attr.secondaryAccentColor));
            super.onDraw(canvas);
        } catch (Exception e) {
            /*ignore*/
        }
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height follows width, e.g. 200 px wide measures 300 px tall, whatever the parent's
        // height spec.
        int height = (int) Math.round(width * 1.5);

        setMeasuredDimension(width, height);
        setScaleType(scaleType);
    }

    @Override
    public final void onScreenStateChanged(int visibility) {
        super.onScreenStateChanged(visibility);
        // Only stopping is handled here; the spinner restarts on the next focus gain.
        if (visibility == View.SCREEN_STATE_OFF) {
            Animatable animation = progressDrawable;
            if (animation != null)
                animation.stop();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Visibility is checked, so a hidden view neither starts nor stops its spinner on
            // focus changes.
            if (progressDrawable != null && getVisibility() == View.VISIBLE) {
                progressDrawable.start();
            }
        } else {
            if (progressDrawable != null && getVisibility() == View.VISIBLE) {
                progressDrawable.stop();
            }
        }
    }

    public final void startProgress() {

        if (!showProgress) return;

        // Created and started once; later calls only rebind it if another drawable took its place.
        if (progressDrawable == null) {
            progressDrawable = new SpinnerDrawable();
            progressDrawable.setColor(Utils.resolveThemeAttr(getContext(), R.attr.iconColor));
            progressDrawable.setScale(0.4f);
            progressDrawable.start();
        }
        if (getDrawable() != progressDrawable) {
            // Goes through the overridden setImageDrawable, which does not stop the spinner
            // because this drawable is the spinner.
            setImageDrawable(progressDrawable);
        }
    }

    public final void stopProgress() {
        Animatable animation = progressDrawable;
        if (animation != null) {
            animation.stop();
            // Dropping the reference makes the next startProgress build and start a new spinner.
            progressDrawable = null;
        }
    }

    public void setCanShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        // Turning this back on does not start a spinner by itself; the next cleared image does.
        if (!showProgress) stopProgress();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            startProgress();
        } else {
            stopProgress();
            super.setImageBitmap(bm);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null) {
            startProgress();
        } else {
            // The spinner itself passes through here from startProgress and must not stop itself.
            if (drawable != progressDrawable) {
                stopProgress();
            }
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // 0 is the null resource id, so it counts as clearing the image.
        if (resId == 0) {
            startProgress();
        } else {
            stopProgress();
            super.setImageResource(resId);
        }
    }

}
