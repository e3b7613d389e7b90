/*
 * Test helper that walks a view tree depth-first in child order. of joins the text of every
 * TextView, hidden ones included, each followed by a newline, so tests check it with contains.
 * find returns the first TextView whose whole text equals the given string, or null if none does.
 */
package app.library.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: the texts a view shows, or the text view showing a text. */
public final class LibItemsText {
    private LibItemsText() {}

    public static String of(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(of(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    public static View find(View v, String text) {
        // The match is exact, so a view that only contains the text as part of a longer text is
        // skipped.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
