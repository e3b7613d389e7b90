/*
 * Builds colour strings from an int colour and an opacity percentage: withAlpha puts a two-digit
 * hex alpha from toAlphaHex in front of the colour's RGB digits.
 */
package app.util;

import android.util.Log;

public final class ColorUtils {
    public static String toAlphaHex(int alpha) {
        StringBuilder builder = new StringBuilder();
        // Converts a percentage to 0..255 using integer division before rounding. For 50, 12750 /
        // 100 gives 127, which is "7f"; for 5 the value is 12, "c", padded to "0c".
        String hexString = Integer.toHexString(Math.round(255 * alpha / 100));
        if (hexString.length() < 2) {
            builder.append("0");
        }
        builder.append(hexString);
        return(builder.toString());
    }

    public static String withAlpha(int color, int alpha) {
        // Opacity is capped at 99. For 0xFF112233 with alpha 50 the result is "#7f112233".
        int parsedAlpha = Math.min(99, alpha);

        String responseColor = "000000";
        try {
            // Drops the first two hex digits, which are the alpha byte of an eight-digit colour. A
            // colour with fewer than eight digits loses RGB digits instead, and one shorter than
            // two digits throws and keeps "000000".
            responseColor = Integer.toHexString(color).toUpperCase().substring(2);
        } catch (Exception e) {}

        if (!responseColor.isEmpty() && parsedAlpha < 100) {
            String prefix;
            // Output gets a "#" only when six RGB digits remain; other lengths are returned with
            // no prefix.
            if (responseColor.trim().length() == 6) {
                prefix = "#";
            } else {
                Log.d("ColorTransparentUtils", "Color is already with transparency");
                prefix = "";
            }
            return(prefix + toAlphaHex(parsedAlpha) + responseColor);
        }
        return("#" + Integer.toHexString(android.R.color.black).toUpperCase().substring(2));
    }
}
