/*
 * Static helpers with no shared state: view inflation, string concatenation, finishing a
 * StringBuilder and a clamped linear blend.
 */
package app.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers that R8 had outlined from many call sites: layout inflation, string joins and
 * the scrim fade.
 */
public final class StringUtils {

    /** Inflates layoutId with the parent's context; root and attach as in LayoutInflater.inflate. */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        // The inflater comes from the parent's context even when root is a different view or null.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    /** first followed by the text of second, e.g. concat("+", 3) gives "+3". */
    public static String concat(String first, Object second) {
        return first + second;
    }

    /** Appends value and suffix to a where clause under construction and returns the text. */
    public static String finishClause(StringBuilder clause, int value, String suffix) {
        // Mutates clause itself: with clause "id = ", value 5 and suffix ")" it returns "id = 5)",
        // and the builder keeps that text.
        return clause.append(value).append(suffix).toString();
    }

    /**
     * Blends start and end by fraction (1 gives start, 0 gives end), never below min. The swipe-back
     * scrim uses it to fade out as the content slides away.
     */
    public static float interpolate(float start, float end, float fraction, float min) {
        // With start 1, end 0 and min 0.1, fraction 0.3 gives 0.3 and fraction 0.05 gives max(0.1,
        // 0.05) = 0.1.
        return Math.max(min, start * fraction + end * (1 - fraction));
    }
}
