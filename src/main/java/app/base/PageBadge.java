/*
 * Drawable that paints a rounded badge with a centered label. When count is non-empty, it adds a
 * green segment to the right holding the count. Callers set shape, label, the rects, the text
 * bounds, width and height, and draw reads them as they are. Shape 0 draws nothing. Shape 2
 * squares off the label segment's right corners so it joins the count segment.
 */
package app.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class PageBadge extends Drawable {
	public Paint paint;
	public Rect badgeTextBounds, badgeBounds;
	public int shape, color, height, width;
	public final int[] paddings;
	public RectF badgeRect, countRect;
	public final Context context;
	public String label, count;
		
	public PageBadge(Context con) {
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.badgeTextBounds = new Rect();
		this.badgeBounds = new Rect();
		this.color = 0xffdd0000;
		this.badgeRect = new RectF();
		this.countRect = new RectF();
		this.count = "";
		this.context = con;
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setTextAlign(Paint.Align.CENTER);
		// The 12 is converted as sp, so the text follows the system font scale.
		float fixedDp = 12;
        this.paint.setTextSize(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, fixedDp,
						Utils.getDisplayMetricsSafe(KuroReaderApp.getInstance().getApplicationContext())));
		this.paddings = new int[] { Utils.dpToPixels(4), Utils.dpToPixels(6) };
	}
	@Override
	public final void draw(Canvas can) {
		if(this.shape==0) {
			return;
		}
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(this.color);
		// Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left; shape 2
		// zeroes the right-hand pairs.
		float radis[] = { 20,20,20,20,20,20,20,20 };
		if(this.shape==2) {
			radis = new float[] { 20,20,0,0,0,0,20,20 };
		}
		Path pathari = new Path();
        pathari.addRoundRect(badgeRect,radis,Path.Direction.CW);
        can.drawPath(pathari,paint);
		this.paint.setColor(0xffffffff);
		// The baseline centers the text vertically: half the rect height plus half the text bounds
		// height, minus the bounds' bottom below the baseline. For example, rect height 40 and
		// bounds height 16 with bottom 4 give 20+8-4 = 24.
		float y = (this.badgeRect.height()/2)+(this.badgeBounds.height()/2.0f)-this.badgeBounds.bottom;
		can.drawText(this.label,this.badgeRect.width()/2,y,this.paint);
		if(!this.count.isEmpty()) {
			this.paint.setColor(0xff005500);
			radis = new float[] { 0,0,20,20,20,20,0,0 };
			pathari = new Path();
        	pathari.addRoundRect(countRect,radis,Path.Direction.CW);
        	can.drawPath(pathari,paint);
			this.paint.setColor(0xffffffff);
			y = (this.countRect.height()/2)+(this.badgeTextBounds.height()/2.0f)-this.badgeTextBounds.bottom;
			// The x position is badgeRect's width plus half of countRect's width, which places the
			// text correctly only when badgeRect starts at 0 and countRect follows it directly.
			can.drawText(this.count,(this.badgeRect.width())+(this.countRect.width()/2),y,this.paint);
		}
	}
	@Override
	public final int getIntrinsicHeight() {
		return this.height;
	}
	@Override
	public final int getIntrinsicWidth() {
		return this.width;
	}
	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	@Override
	public final void onBoundsChange(Rect b) { 
		super.onBoundsChange(b);
	}
	@Override
	public final void setAlpha(int x) {
		this.paint.setAlpha(x);
	}
	@Override
	public final void setColorFilter(ColorFilter colorfilter) {
		this.paint.setColorFilter(colorfilter);
	}
}
