package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import me.zhanghai.android.fastscroll.PopupStyles;

/**
 * Styles a popup TextView according to kind, and LIST_STYLE uses kind 0.
 */
public final class TextViewStyler implements Consumer<Object> {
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
                // Any other kind is the fast scroller's own Material 2 popup style.
                PopupStyles.MD2.accept((TextView) textView);
        }
    }
}
