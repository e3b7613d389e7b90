/*
 * Shared view helpers for a text popup and for simple show/hide animations. stylePopup sets size,
 * margins, background, single-line text and an inverse theme text color on a TextView. fadeOut
 * fades a view out. collapse and expand animate a view's layout height frame by frame, and they
 * time the animation by the view's height in dp.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.R;

public final class PopupViews {
    /**
     * Fallback text color when the theme attribute resolves to nothing; as an ARGB int, 0 is fully
     * transparent.
     */
    public static final int DEFAULT_COLOR = 0;

    public static void stylePopup(final TextView view) {
        final Resources res = view.getResources();

        view.setMinimumWidth(res.getDimensionPixelSize(R.dimen.list_popup_min_width));
        view.setMinimumHeight(res.getDimensionPixelSize(R.dimen.list_popup_min_height));

        // The view must already carry FrameLayout.LayoutParams, so it has to sit in a FrameLayout
        // before this runs; otherwise the cast fails.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.setMarginEnd(res.getDimensionPixelOffset(R.dimen.list_popup_margin));
        lp.setMarginStart(res.getDimensionPixelOffset(R.dimen.list_popup_margin));
        view.setLayoutParams(lp);

        final Context context = view.getContext();

        view.setBackgroundResource(R.drawable.tooltip_frame_m);
        view.setElevation(res.getDimensionPixelOffset(R.dimen.list_popup_elevation));
        view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        view.setGravity(Gravity.CENTER);
        view.setIncludeFontPadding(false);
        view.setPadding(res.getDimensionPixelSize(R.dimen.list_popup_padding), 0, res.getDimensionPixelSize(R.dimen.list_popup_padding), 0);
        view.setSingleLine(true);
        // TextView.setTextAppearance(int) exists only from API 23. Older devices get only the
        // pixel text size from resources and no other appearance attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(R.style.KuroThemeBase_TextAppearance_DisplaySmall);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.list_popup_text_size));
        }

        // Resolve the inverse primary text color from the theme.
        ColorStateList textColor = null;
        final TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimaryInverse});
        try {
            // If the attribute points at a color resource such as a selector, it is loaded through
            // AppCompat. Otherwise the inline color value is read directly.
            final int textAppearanceId = ta.getResourceId(0, 0);
            if (textAppearanceId != 0) {
                textColor = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, textAppearanceId);
            } else {
                textColor = ta.getColorStateList(0);
            }
        } finally {
            ta.recycle();
        }
        // This runs after the text appearance, so this color overrides any color the appearance
        // set. Only the default state of the list is used.
        view.setTextColor(textColor != null ? textColor.getDefaultColor() : DEFAULT_COLOR);
    }

    public static void fadeOut(final View view) {
        view.animate()
                .setDuration(200)
                .alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE rather than GONE, so the faded view still takes up its space in the
                // layout.
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void collapse(final View view) {
        // This uses the last measured height, so the view must have been laid out already; a
        // height of 0 gives a zero-length animation.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height shrinks linearly: with initialHeight 300 at interpolatedTime 0.5,
                    // it is 300 - 150 = 150 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is the height in dp, so 1 ms per dp: 300 px at density 2 gives 150 ms.
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    public static void expand(final View view) {
        // This measures the natural height at the parent's current width, so the parent must
        // already have a width; the height is left unconstrained.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initialHeight = view.getMeasuredHeight();

        // It starts at 1 px so the view appears collapsed when it first becomes visible.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT, so later content changes
                // still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (initialHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }
}
