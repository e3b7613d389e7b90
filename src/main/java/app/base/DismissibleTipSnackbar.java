/*
 * Builds a bottom tip bar from the dismissable-tip layout with a warning icon, a title, an
 * optional message and an optional extra action button. make inflates the content and wraps it in
 * the bar, whose constructor applies the rounded, theme-tinted look. It then fills each view only
 * when findViewById returns the expected type, since instanceof is false for a missing view. A
 * zero resource id hides the matching text, and the close action view always gets a
 * TipActionListener that dismisses the bar.
 */
package app.base;

import app.util.StringUtils;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;

public final class DismissibleTipSnackbar extends BaseTransientBottomBar<DismissibleTipSnackbar> {
    /**
     * One shared no-op content callback is passed to every instance.
     */
    public static EmptyCallback callback = new EmptyCallback();

    public DismissibleTipSnackbar(ViewGroup parent, View content) {
        super(parent.getContext(), parent, content, callback);
        getView().setBackgroundResource(R.drawable.rounded_solid_box);
        getView().setBackgroundTintList(ColorStateList.valueOf(Utils.resolveThemeAttr(parent.getContext(), R.attr.window_backgroundSecondary)));
        getView().setPadding(0, 0, 0, 0);
        getView().setElevation(8f);
    }

    public static DismissibleTipSnackbar make(ViewGroup viewGroup, int messageTextId, int messageId,
                                              int actionText, View.OnClickListener listener) {
        final View content = StringUtils.inflate(viewGroup, R.layout.fragment_dismissable_tip, null, false);
        final DismissibleTipSnackbar snackbar = new DismissibleTipSnackbar(viewGroup, content);
        snackbar.setMessageText(messageTextId);
        // The warning icon goes into a dedicated ImageView when the layout has one; otherwise it
        // is drawn to the left of the title text.
        if (snackbar.getView().findViewById(R.id.snackbar_icon) instanceof ImageView)
            ((ImageView) snackbar.getView().findViewById(R.id.snackbar_icon)).setImageResource(R.drawable.ic_save_warning);
        else
            if (snackbar.getView().findViewById(R.id.snackbar_text) instanceof TextView)
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_save_warning, 0, 0, 0);
        if (snackbar.getView().findViewById(R.id.snackbar_message) instanceof TextView)
            if (messageId == 0)
                snackbar.getView().findViewById(R.id.snackbar_message).setVisibility(View.GONE);
            else
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_message)).setText(messageId);
        // The extra button needs both a text id and a listener; if either is 0 or null the button
        // is hidden, so a listener alone never shows it.
        if (snackbar.getView().findViewById(R.id.snackbar_action_plus) instanceof MaterialButton)
            if (actionText == 0 || listener == null)
                snackbar.getView().findViewById(R.id.snackbar_action_plus).setVisibility(View.GONE);
            else {
                ((MaterialButton) snackbar.getView().findViewById(R.id.snackbar_action_plus)).setText(actionText);
                snackbar.getView().findViewById(R.id.snackbar_action_plus).setOnClickListener(listener);
            }
        content.findViewById(R.id.snackbar_action).setOnClickListener(new TipActionListener(snackbar));
        return snackbar;
    }

    /**
     * An id of 0 hides the title; a nonzero id only sets the text and does not make a previously
     * hidden title visible again.
     */
    public final void setMessageText(int messageTextId) {
        if (getView().findViewById(R.id.snackbar_text) instanceof TextView)
            if (messageTextId == 0)
                getView().findViewById(R.id.snackbar_text).setVisibility(View.GONE);
            else
                ((TextView) getView().findViewById(R.id.snackbar_text)).setText(messageTextId);
    }
}
