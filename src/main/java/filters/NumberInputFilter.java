/*
 * Strips everything but digits from each edit. It creates a builder only at the first non-digit,
 * so input made only of digits passes untouched.
 */
package filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only digits into a column-count field: typed or pasted text keeps its digits and loses
 * everything else.
 */
public final class NumberInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder digits = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isDigit(c)) {
                if (digits != null) digits.append(c);
            } else if (digits == null) {
                // Copies the digits seen so far. Pasting "1a2" copies "1" at 'a' and then appends
                // '2', giving "12". Character.isDigit also accepts non-ASCII digits.
                digits = new StringBuilder(source.subSequence(start, i));
            }
        }
        // null keeps the input as it is.
        return digits == null ? null : digits;
    }
}
