package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

/**
 * Styles a popup TextView according to kind, and LIST_STYLE uses kind 0.
 */
public final class TextViewStyler implements callback.ObjectConsumer {
    public static final TextViewStyler LIST_STYLE = new TextViewStyler(0);

    public final int kind;

    public TextViewStyler(final int n) {
        this.kind = n;
    }

    @Override
    public final void accept(Object textView) {
        // kind 0 applies the list popup style, any other kind the md2 popup style
        switch (this.kind) {
            case 0:
                PopupViews.stylePopup((TextView) textView);
                break;
            default:
                // The view must sit in a FrameLayout, because its layout params are cast to
                // FrameLayout.LayoutParams.
                TextView textView1 = (TextView) textView;
                Resources res = textView1.getResources();
                textView1.setMinimumWidth(res.getDimensionPixelSize(R.dimen.afs_md2_popup_min_width));
                textView1.setMinimumHeight(res.getDimensionPixelSize(R.dimen.afs_md2_popup_min_height));
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView1.getLayoutParams();
                lp.gravity = 49;
                lp.setMarginEnd(res.getDimensionPixelOffset(R.dimen.afs_md2_popup_margin_end));
                textView1.setLayoutParams(lp);
                Context ctx = textView1.getContext();
                textView1.setBackground(new popup.PopupBackground(ctx));
                textView1.setElevation(res.getDimensionPixelOffset(R.dimen.afs_md2_popup_elevation));
                textView1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                textView1.setGravity(Gravity.CENTER);
                textView1.setIncludeFontPadding(false);
                textView1.setSingleLine(true);
                textView1.setTextColor(popup.ThemeColors.fromAttr(android.R.attr.textColorPrimaryInverse, ctx));
                // The size is read in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
                // second time.
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.afs_md2_popup_text_size));
        }
    }
}
