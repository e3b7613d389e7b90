/*
 * Turns a stored transition choice into a ViewPager2 page transformer, built fresh on each call.
 * The pager's orientation is captured once, so each lambda moves pages along the right axis. The
 * pager calls a transformer with each page's offset from the current one: 0 is centred, -1 is one
 * page before, 1 is one page after. reset returns a view to its untransformed state when it leaves
 * the animated range.
 */
package app.reader;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * The page turn animations of the reader pager, stored by ordinal (as a string) in
 * "page_sliding_transition". NONE ("0") makes page changes jump without animation (goToPage);
 * SLIDE ("1", the default) is the pager's own slide.
 */
public enum PageTransformType {
    NONE,
    SLIDE,
    DEPTH,
    ZOOM_OUT,
    FADE;

    /** The transformer for the pager; null keeps the plain slide. */
    public static ViewPager2.PageTransformer getTransformer(PageTransformType type, ViewPager2 pager) {
        // Read once here, so if the pager's orientation changes later, a new transformer must be
        // obtained.
        final boolean vertical = pager.getOrientation() == ViewPager2.ORIENTATION_VERTICAL;
        switch (type) {
            case DEPTH:
                return (View page, float position) -> {
                    // Only the incoming page, between 0 and 1, is animated. The current page, the
                    // outgoing page and any page at rest are reset, so they do not keep the scale
                    // or alpha of an earlier frame.
                    if (position <= 0f || position >= 1f) {
                        reset(page);
                        return;
                    }
                    // The next page stays behind the current one and grows while it comes in.
                    float scale = 0.75f + 0.25f * (1f - position);
                    // At position 0.5 the page has alpha 0.5 and scale 0.875. The translation
                    // below cancels the pager's own offset, so the page grows in place instead of
                    // sliding in.
                    page.setAlpha(1f - position);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    if (vertical) page.setTranslationY(page.getHeight() * -position);
                    else page.setTranslationX(page.getWidth() * -position);
                };
            case ZOOM_OUT:
                return (View page, float position) -> {
                    // Scale shrinks with distance but never below 0.85. At position 0.3, 1 - 0.3 =
                    // 0.7 is raised to 0.85, and alpha is 1 - 0.15 = 0.85. No translation is set,
                    // so pages still slide. Every position writes scale and alpha, so no reset is
                    // needed.
                    float scale = Math.max(0.85f, 1f - Math.abs(position));
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    page.setAlpha(Math.max(0f, 1f - Math.abs(position) * 0.5f));
                };
            case FADE:
                return (View page, float position) -> {
                    // Pages one full page or more away are reset. Within the range, alpha falls
                    // with distance, so a page 0.25 away has alpha 0.75.
                    if (position <= -1f || position >= 1f) {
                        reset(page);
                        return;
                    }
                    // Pages cross-fade in place instead of sliding.
                    page.setAlpha(1f - Math.abs(position));
                    if (vertical) page.setTranslationY(page.getHeight() * -position);
                    else page.setTranslationX(page.getWidth() * -position);
                };
            default:
                // NONE and SLIDE both get null here, so this method alone does not tell them
                // apart.
                return null;
        }
    }

    /**
     * Restores every property the three transformers change, so a page leaving an animated range
     * shows no leftover effect.
     */
    static void reset(View page) {
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setTranslationX(0f);
        page.setTranslationY(0f);
    }
}
