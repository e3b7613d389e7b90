/*
 * Shows a comic book's read status as a coloured badge with an upper-case label and, for a book in
 * progress, a percent label after it. setStatus does all the work: it fills a PageBadge drawable
 * with shape, colour, texts and rectangles measured from the text bounds, then sizes the drawable.
 * The drawable is the view's background, created on first use by getBadgeDrawable and reused after
 * that. Its computed width and height are pushed into the layout params and read again in
 * onMeasure, so the parent lays the view out at the badge size.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import app.base.PageBadge;

import br.com.telbetix.leitor_manga.R;

import java.util.Locale;
import java.util.Objects;

import app.model.ComicBook;

import app.status.ReadStatusUtils;

import tables.ErrorCodeTables;

/**
 * Wrapper view for PageBadge.
 *
 * The drawable computes its own size when its status is set; this view adapts to the drawable
 * size and passes it on to the parent layouts through its layout params.
 */
public class BadgeProgressView extends View {

    /**
     * Holds savedPage * 100 / numPages for a book being read, or -1 when no percent label is
     * drawn.
     */
    public int percent = 0;

    /**
     * Last book passed to setStatus, kept even when it is null.
     */
    public ComicBook comicBook;

    public BadgeProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0, 0);

        // The rounded outline gives the view a pill shape for elevation shadows, whatever size
        // setStatus gives it.
        setOutlineProvider(new RoundOutlineProvider());
    }

    /**
     * Updates the badge with the read status and progress of the given comic book.
     *
     * @param comicBook The comic book with metadata used to generate the badge.
     */
    public void setStatus(ComicBook comicBook) {
        this.comicBook = comicBook;

        // A null book is stored but leaves the drawable and layout params exactly as the previous
        // call left them.
        if (comicBook == null) {
            return;
        }
        int readStatus = ReadStatusUtils.getStatus(comicBook);

        // only a book being read shows its progress
        if (readStatus == 2) {
            // Integer division truncates, so savedPage 7 of numPages 30 gives 700 / 30 = 23.
            percent = this.comicBook.savedPage * 100 / this.comicBook.numPages;
        } else {
            percent = -1;
        }

        // Creates and installs a PageBadge as the background if the view has none yet.
        PageBadge badgeDrawable = getBadgeDrawable();
        int badgePercent = percent;
        badgeDrawable.shape = readStatus;

        Resources resources = badgeDrawable.context.getResources();
        // Ordinal 1 selects the reading colour, 2 unread, 3 finished, and any other value new; the
        // label below uses the same mapping.
        int colorIndex = ErrorCodeTables.ordinal(readStatus);
        badgeDrawable.color = resources.getColor(colorIndex != 1
                ? colorIndex != 2 ? colorIndex != 3 ? R.color.read_status_new : R.color.read_status_finished
                : R.color.read_status_unread : R.color.read_status_reading);

        Resources labelResources = badgeDrawable.context.getResources();
        int labelIndex = ErrorCodeTables.ordinal(readStatus);
        String statusText = labelResources.getString(labelIndex != 1
                ? labelIndex != 2 ? labelIndex != 3 ? R.string.library_comic_new : R.string.library_comic_finished
                : R.string.library_comic_unread : R.string.library_comic_reading).toUpperCase();
        badgeDrawable.label = statusText;
        // The measured text size goes into badgeBounds, which sizes the status rectangle next.
        badgeDrawable.paint.getTextBounds(statusText, 0, statusText.length(), badgeDrawable.badgeBounds);

        RectF statusRect = new RectF();
        badgeDrawable.badgeRect = statusRect;
        statusRect.top = 0F;
        // paddings[0] is added above and below the text and paddings[1] on both sides, so 40x12
        // text with paddings {4, 8} gives a 56x20 rectangle.
        statusRect.bottom = badgeDrawable.paddings[0] * 2 + badgeDrawable.badgeBounds.height();
        statusRect.left = 0F;
        statusRect.right = badgeDrawable.paddings[1] * 2 + badgeDrawable.badgeBounds.width();

        // the percent label, if any, is placed right after the status label
        RectF outerRect;
        if (badgePercent > -1) {
            String percentText = String.format(Locale.getDefault(), "%d%%", badgePercent);
            badgeDrawable.count = percentText;
            badgeDrawable.paint.getTextBounds(percentText, 0, percentText.length(), badgeDrawable.badgeTextBounds);

            RectF percentRect = new RectF();
            badgeDrawable.countRect = percentRect;
            percentRect.top = 0F;
            percentRect.bottom = badgeDrawable.badgeRect.bottom;
            percentRect.left = badgeDrawable.badgeRect.right;
            // Continuing that example, a 24 px wide percent text spans 56 to 96, so the badge is
            // 96 wide.
            percentRect.right = percentRect.left + badgeDrawable.badgeTextBounds.width() + badgeDrawable.paddings[1] * 2;
            badgeDrawable.height = (int) badgeDrawable.badgeRect.bottom;
            outerRect = badgeDrawable.countRect;
        } else {
            // The count text and rectangle are emptied so a badge that used to show a percent
            // stops drawing it.
            badgeDrawable.count = "";
            badgeDrawable.countRect = new RectF();
            outerRect = badgeDrawable.badgeRect;
            badgeDrawable.height = (int) outerRect.bottom;
        }
        // The right edge of the last rectangle is the full badge width, since both rectangles
        // start at 0 or at the previous right edge.
        badgeDrawable.width = (int) outerRect.right;

        // Bounds are reset to the origin with the new size and the drawable is redrawn.
        Rect bounds = badgeDrawable.getBounds();
        bounds.top = 0;
        bounds.left = 0;
        bounds.right = badgeDrawable.width;
        bounds.bottom = badgeDrawable.height;
        badgeDrawable.setBounds(bounds);
        badgeDrawable.invalidateSelf();

        // Without layout params, only onMeasure carries the new size to the parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = getBadgeDrawable().width;
            lp.height = getBadgeDrawable().height;

            setLayoutParams(lp);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If reading the drawable throws, the incoming specs pass through unchanged.
        int w = widthMeasureSpec;
        int h = heightMeasureSpec;

        try {
            w = getBadgeDrawable().width;
            h = getBadgeDrawable().height;
        } catch (Exception ignored) {}

        super.onMeasure(w, h);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void setPercent(int percent) {
        this.percent = percent;

        Objects.requireNonNull(getBadgeDrawable());

        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = getBadgeDrawable().width;
            lp.height = getBadgeDrawable().height;

            setLayoutParams(lp);
        }
    }

    public float getPercent() {
        Drawable drawable = getBackground();
        if (drawable instanceof PageBadge) {
            PageBadge badgeDrawable = (PageBadge) drawable;
        }
        return 0F;
    }

    /**
     * Any other background drawable is replaced, so later calls all work on the same PageBadge.
     */
    private PageBadge getBadgeDrawable() {
        Drawable drawable = getBackground();
        final PageBadge badgeDrawable = (drawable instanceof PageBadge) ? (PageBadge) drawable : null;

        if (badgeDrawable != null) {
            return badgeDrawable;
        } else {
            PageBadge newBadge = new PageBadge(getContext());
            setBackground(newBadge);
            return newBadge;
        }
    }

    /**
     * Rounds the outline with a 20 px radius over the view's current width and height.
     */
    public static final class RoundOutlineProvider extends ViewOutlineProvider {
        @Override
        public final void getOutline(View view, Outline outline) {
            outline.setRoundRect(0,
                    0,
                    view.getWidth(),
                    view.getHeight(),
                    20.0F);
        }
    }
}
