/*
 * Horizontally scrolling breadcrumb bar that turns a Breadcrumb into one inflated item view per
 * entry inside a horizontal LinearLayout. It marks the selected entry as activated and reports
 * clicks on other entries to an OnItemClickListener. setData rebinds every child and then calls
 * scrollToSelected. Child positions are valid only after layout, so scrolling is deferred through
 * layoutPending and pendingScroll: requestLayout sets layoutPending, and onLayout clears it and
 * replays any saved scroll.
 */
package br.com.telbetix.leitor_manga.filesystem.breadcrumb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

public class BreadcrumbLayoutView extends HorizontalScrollView {
    public Breadcrumb data;
    public OnItemClickListener listener;

    /**
     * Set from requestLayout until the next onLayout; scroll requests made meanwhile are saved in
     * pendingScroll.
     */
    public boolean layoutPending = true;
    public boolean pendingScroll = false;
    public boolean firstScroll = true;

    public LinearLayout container;

    public BreadcrumbLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Padding moves from the scroll view to the container so it scrolls with the crumbs;
        // scrollToSelected subtracts it.
        container.setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        setPaddingRelative(0, 0, 0, 0);
        addView(container, new HorizontalScrollView.LayoutParams(HorizontalScrollView.LayoutParams.WRAP_CONTENT, HorizontalScrollView.LayoutParams.MATCH_PARENT));
    }

    public void setData(Breadcrumb data) {
        // data must be non-null; an equal Breadcrumb returns early and leaves the views and scroll
        // position untouched.
        if (this.data != null && this.data.equals(data)) {
            return;
        }
        // Moving up the same trail (same type, fewer items, and a new path that is the root or a
        // prefix of the old one) keeps the old, longer trail and only moves the selection. For
        // example, old /a/b/c with four items and new /a with two gives selected = 1, and all four
        // crumbs stay shown.
        if (this.data != null && this.data.type == data.type && data.items.size() < this.data.items.size() && (data.path.equals("/") || this.data.path.startsWith(data.path))) {
            this.data.selected = data.items.size() - 1;
        } else if (this.data != null && this.data.type != data.type) {
            this.data = data;
            if (container != null) container.removeAllViews();
        } else {
            this.data = data;
        }

        // Children are trimmed or added at the front until their count equals the item count;
        // every child is rebound below anyway.
        for (int i = this.data.items.size(), count = container.getChildCount(); i < count; i++) {
            container.removeViewAt(0);
        }
        for (int i = container.getChildCount(); i < this.data.items.size(); i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_breadcrumb_item, container, false);
            container.addView(itemView, 0);
        }

        for (int i = 0; i < this.data.items.size(); i++) {
            View child = container.getChildAt(i);
            TextView text = (TextView) child.findViewById(R.id.text);
            ImageView arrow = (ImageView) child.findViewById(R.id.arrowImage);
            ImageView icon = (ImageView) child.findViewById(R.id.iconImage);

            final Breadcrumb.Item item = this.data.items.get(i);
            final int index = i;
            text.setText(item.title);
            // Only the first crumb shows an icon; other views are cleared so reused ones keep no
            // old image.
            if (item.iconRes != -1 && i == 0) {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(item.iconRes);
            } else {
                icon.setVisibility(GONE);
                icon.setImageResource(android.R.color.transparent);
            }
            arrow.setVisibility(i == this.data.items.size() - 1 ? GONE : VISIBLE);

            child.setActivated(i == this.data.selected);
            // Clicks on the selected crumb are ignored; the selection is read when the click
            // happens.
            child.setOnClickListener(v -> {
                if (index != this.data.selected && listener != null) {
                    listener.onItemClick(item);
                }
            });
        }

        scrollToSelected();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public final void scrollToSelected() {
        // Children have no valid positions before layout, so the request waits for onLayout.
        if (layoutPending) {
            pendingScroll = true;
            return;
        }
        View selected = container.getChildAt(data.selected);
        if (selected == null) return;

        // In LTR the selected crumb's left edge goes to the content start; in RTL its right edge
        // goes to the view's end; both allow for the container padding.
        int targetScrollX = getLayoutDirection() == LAYOUT_DIRECTION_LTR ?
                selected.getLeft() - container.getPaddingStart() :
                selected.getRight() - getWidth() + container.getPaddingStart();
        // The first scroll, or one made while hidden, jumps; later ones animate.
        if (!firstScroll && isShown()) {
            smoothScrollTo(targetScrollX, 0);
        } else {
            scrollTo(targetScrollX, 0);
        }

        firstScroll = false;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.getMode(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutPending = false;
        if (pendingScroll) {
            scrollToSelected();
            pendingScroll = false;
        }
    }

    @Override
    public final void requestLayout() {
        layoutPending = true;
        super.requestLayout();
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        if (isInLayout()) return;

        super.jumpDrawablesToCurrentState();
    }

    public interface OnItemClickListener {
        void onItemClick(Breadcrumb.Item item);
    }
}
