/*
 * Builds a card that shows an optional icon, title, message and action button by inflating its own
 * layout into this vertical LinearLayoutCompat and filling it from XML attributes or from setters.
 * The constructor reads the attributes into the public fields and calls updateViews, which copies
 * those fields onto the child views and hides each child whose content is unset. Title and message
 * setters store the value and refresh at once, while setIcon only stores it. For title, message
 * and action text, a nonzero resource id wins over the string field.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.button.MaterialButton;

public class TipCardView extends LinearLayoutCompat {

    public final ImageView iconView;
    public final TextView titleView, messageView;
    public final MaterialButton actionButton;
    public int iconResId, messageResId, titleResId, actionIconResId, actionResId;
    public String title;
    public String message;

    public View.OnClickListener actionListener;
    public String actionText;

    public TipCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipCardView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, 0);

        this.setOrientation(VERTICAL);
        // Inflating with this as root attaches the layout's children directly to the card, so the
        // four lookups below search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_card_tip, this);
        this.iconView = view.findViewById(R.id.tip_icon);
        this.titleView = view.findViewById(R.id.tip_title);
        this.messageView = view.findViewById(R.id.tip_message);
        this.actionButton = view.findViewById(R.id.tip_action);
        TypedArray a;
        // Without XML attributes the values come from the CurrentTheme style instead, so a card
        // created in code still gets defaults.
        if (attrs != null)
            a = context.obtainStyledAttributes(attrs, R.styleable.TipCardView);
        else
            a = context.obtainStyledAttributes(R.style.CurrentTheme, R.styleable.TipCardView);
        // Attributes are read by their position in the TipCardView styleable; a resource id of 0
        // or a null string means the attribute was not given.
        int cardPadding = a.getDimensionPixelSize(0, Utils.dpToPixels(getContext(), 15));
        this.iconResId = a.getResourceId(4, 0);
        this.title = a.getString(6);
        this.message = a.getString(5);
        boolean isGlow = a.getBoolean(3, false);
        this.actionText = a.getString(2);
        actionIconResId = a.getResourceId(1, 0);
        // All reads from the array happen before recycle, since a recycled TypedArray must not be
        // used again.
        updateViews();
        a.recycle();
    }

    public int getIcon() {
        return iconResId;
    }

    public int getMessage() {
        return messageResId;
    }

    public String getMessageStr() {
        return this.message;
    }

    public int getTitle() {
        return titleResId;
    }

    public String getTitleStr() {
        return title;
    }

    /**
     * Each child is resolved separately: a nonzero resource id is shown first, else a non-null
     * string, else the child becomes GONE. With titleResId 0 and title "Tip" the title shows
     * "Tip"; with both unset it leaves the layout.
     */
    public final void updateViews() {
        try {
            if (this.iconView != null) {
                if (this.iconResId != 0) {
                    this.iconView.setVisibility(View.VISIBLE);
                    this.iconView.setImageResource(this.iconResId);
                } else {
                    this.iconView.setVisibility(View.GONE);
                }
            }
            if (this.titleView != null) {
                if (this.titleResId != 0) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(this.titleResId);
                } else if (title != null) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
            if (this.messageView != null) {
                if (this.messageResId != 0) {
                    this.messageView.setVisibility(View.VISIBLE);
                    this.messageView.setText(this.messageResId);
                } else if (this.message != null) {
                    this.messageView.setVisibility(View.VISIBLE);
                    this.messageView.setText(message);
                } else {
                    this.messageView.setVisibility(View.GONE);
                }
            }
            if (this.actionButton != null) {
                // The stored listener is reattached on every refresh, even when the button ends up
                // hidden, so a listener set earlier survives later updates.
                this.actionButton.setOnClickListener(actionListener);
                if (actionResId != 0) {
                    this.actionButton.setVisibility(View.VISIBLE);
                    this.actionButton.setText(actionResId);
                    this.actionButton.setIconResource(actionIconResId);
                } else if (this.actionText != null) {
                    this.actionButton.setVisibility(View.VISIBLE);
                    this.actionButton.setText(this.actionText);
                    this.actionButton.setIconResource(actionIconResId);
                } else {
                    this.actionButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only stores the id; the icon changes on the next call to updateViews or to a setter that
     * calls it.
     */
    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setIsDismissable(boolean isGlow) {
        updateViews();
    }

    public void setMessage(int messageResId) {
        this.messageResId = messageResId;
        updateViews();
    }

    public void setMessage(String message) {
        this.message = message;
        updateViews();
    }

    public void setOnActionButtonClickListener(View.OnClickListener listener) {
        this.actionListener = listener;
        if (this.actionButton != null)
            this.actionButton.setOnClickListener(listener);
    }

    public void setTitle(int titleResId) {
        this.titleResId = titleResId;
        updateViews();
    }

    public void setTitle(String title) {
        this.title = title;
        updateViews();
    }
}
