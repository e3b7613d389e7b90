/*
 * Shows a cover whose height is always one and a half times its measured width, cropping images
 * close to that shape and fitting the rest whole.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

public class CoverImageView extends AppCompatImageView {
  public CoverImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    Drawable d = getDrawable();
    if (d != null) {
      double ratio = d.getIntrinsicHeight() / (double) d.getIntrinsicWidth();
      // For example 600 wide by 900 high gives 1.5 and is cropped, while a square image gives 1.0
      // and is fitted.
      if (1.2 <= ratio && ratio <= 1.6) {
        setScaleType(ImageView.ScaleType.CENTER_CROP);
      } else {
        setScaleType(ImageView.ScaleType.FIT_CENTER);
      }
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setBackgroundColor(Utils.resolveThemeAttr(getContext(), R.attr.secondaryAccentColor));
    int width = getMeasuredWidth();
    // A width of 200 gives a height of 300; the accent color set above fills any space a fitted
    // image leaves.
    setMeasuredDimension(width, (int) Math.round((width * 1.5)));
  }
}
