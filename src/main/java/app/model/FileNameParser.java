/*
 * Splits a comic file name into group, year, volume, chapter and title through a fixed chain of
 * regex passes, each removing or tagging what it matched before the next runs. The extension is
 * dropped and underscores become spaces first. A leading bracket gives the group, a 19xx or 20xx
 * year in parentheses gives the year, and volume and chapter numbers are replaced by %KVOL% and
 * %KCH% markers. Remaining parenthesized and bracketed text is removed, and the title is what
 * precedes the first marker, trimmed of spaces and dashes.
 */
package app.model;

import android.annotation.SuppressLint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileNameParser {
    @SuppressLint({"WrongConstant"})
    public static final Pattern chapterPattern;
    public static final Pattern trailingNumberPattern;
    public static final Pattern leadingZeroPattern;
    /**
     * Only a bracket at the very start counts as the group; the lazy match stops at the first
     * closing bracket.
     */
    public static final Pattern groupPattern = Pattern.compile("^\\[.*?\\]");
    /**
     * Group 1 is the year; the greedy .* runs to the last closing parenthesis, so (2001) (Digital)
     * is removed as one match.
     */
    public static final Pattern yearPattern = Pattern.compile("\\(((19|20)\\d{2}).*\\)");

    static {
        Pattern.compile("\\(x\\d+\\)");
    }

    @SuppressLint({"WrongConstant"})
    public static final Pattern volumePattern = Pattern.compile("\\b(?:V|Vol\\.?|Volume\\.?|第)\\s*(\\d+)(-\\d+)?(巻)?([ ]?雑誌集め)?", Pattern.CASE_INSENSITIVE);
    @SuppressLint({"WrongConstant"})
    public static final Pattern volumeOfPattern;

    static {
        // Group 3 is the volume and group 6 the total in forms such as Vol 2 of 5; the lookbehind
        // keeps a V inside a word from matching.
        volumeOfPattern = Pattern.compile("(?<!\\p{L})(?:V|Vol\\.?|Volume\\.?)(\\()?(\\s+)?(\\d+)(\\s+)?(?:of|von|de)(\\s+)?(\\d+)(\\s+)?(\\))?", Pattern.CASE_INSENSITIVE);
    }

    public static final Pattern parenthesisPattern = Pattern.compile("\\(.*?\\)");
    public static final Pattern bracketPattern = Pattern.compile("\\[.*?]");



    public String title;
    public String group;
    public String volume;
    public String chapter;
    public int year = -1;

    static {
        // Group 4 is the chapter number, with an optional decimal part after a dot or comma; the
        // lookbehind stops word prefixes such as c or ch from matching inside other words.
        chapterPattern = Pattern.compile("(#|#Tomo|(?<!\\p{L})(?:c|cap|ch|chap|chapter|pt|part|issue))(\\.)?(\\s+)?(\\d+(?:[.,]\\d+)?)", Pattern.CASE_INSENSITIVE);
        // Fallback for a number at the end preceded by whitespace, never at the very start; group
        // 2 is the number, as in Title 012.
        trailingNumberPattern = Pattern.compile("(?!^)(\\s)(\\d+(?:[.,]\\d+)?)$", Pattern.CASE_INSENSITIVE);

        // Drops zeros that start a word and are followed by another digit: 012 and 007 become 12
        // and 7, while 0, 00's last zero and 0.5 stay.
        leadingZeroPattern = Pattern.compile("\\b0+(?!(\\b|\\.|[a-z]))");
    }

    public static FileNameParser parse(String str) {
        FileNameParser fileNameParser = new FileNameParser();
        // Everything from the last dot on is treated as the extension and dropped.
        int lastIndexOf = str.lastIndexOf(".");
        if (lastIndexOf != -1) {
            str = str.substring(0, lastIndexOf);
        }
        String replace = str.replace('_', ' ');
        Matcher matcher = groupPattern.matcher(replace);
        if (matcher.find()) {
            String group2 = matcher.group(0);
            // Strips the brackets and surrounding whitespace; the anchored pattern means
            // replaceAll removes only this one leading match.
            fileNameParser.group = group2.substring(1, group2.length() - 1).trim();
            replace = matcher.replaceAll("");
        }
        Matcher matcher2 = yearPattern.matcher(replace);
        if (matcher2.find()) {
            // Group 1 is always four digits, so parseInt here cannot overflow or fail.
            fileNameParser.year = Integer.parseInt(matcher2.group(1));
            replace = matcher2.replaceAll("");
        }
        Matcher matcher3 = volumePattern.matcher(replace);
        if (matcher3.find()) {
            fileNameParser.volume = matcher3.group(1);
            // With a range the volume keeps the dash, so v12-14 gives the text 12-14.
            if (matcher3.group(2) != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(matcher3.group(1));
                sb.append(matcher3.group(2));
                fileNameParser.volume = sb.toString();
            }
            // Every volume match becomes a marker, though only the first supplies the value.
            replace = matcher3.replaceAll("%KVOL%");
        }
        Matcher matcher4 = volumeOfPattern.matcher(replace);
        if (matcher4.find()) {
            fileNameParser.volume = matcher4.group(3).trim();
            if (matcher4.group(6) != null) {
                Integer.parseInt(matcher4.group(6));
            }
            replace = matcher4.replaceAll("%KVOL%");
        }
        Matcher matcher5 = parenthesisPattern.matcher(replace);
        String replaceAll = matcher5.replaceAll("");
        String replaceAll2 = bracketPattern.matcher(replaceAll).replaceAll("");
        // Runs on trimmed text with parentheses and brackets already gone, so numbers inside them
        // never count as chapters.
        Matcher matcher6 = chapterPattern.matcher(replaceAll2.trim());
        if (matcher6.find()) {
            fileNameParser.chapter = leadingZeroPattern.matcher(matcher6.group(4)).replaceAll("");
            replaceAll2 = matcher6.replaceAll("%KCH%");
        }
        // The trailing-number fallback runs only when no prefixed chapter was found.
        if (fileNameParser.chapter == null) {
            Matcher matcher7 = trailingNumberPattern.matcher(replaceAll2.trim());
            if (matcher7.find()) {
                fileNameParser.chapter = leadingZeroPattern.matcher(matcher7.group(2)).replaceAll("");
                replaceAll2 = matcher7.replaceAll("%KCH%");
            }
        }
        // Strip leading and trailing spaces and dashes
        char[] cArr = {' ', '-'};
        // i moves forward past leading spaces and dashes and length moves back past trailing ones;
        // an all-dash-and-space string ends empty because length stops at i - 1.
        if (!(replaceAll2 == null || replaceAll2.length() == 0)) {
            char[] charArray = replaceAll2.toCharArray();
            int length = charArray.length - 1;
            int i = 0;
            while (i < charArray.length) {
                char c = charArray[i];
                boolean z = false;
                int i2 = 0;
                while (true) {
                    if (i2 >= 2) {
                        break;
                    } else if (c == cArr[i2]) {
                        z = true;
                        break;
                    } else {
                        i2++;
                    }
                }
                if (!z) {
                    break;
                }
                i++;
            }
            while (length >= i) {
                char c2 = charArray[length];
                boolean z2 = false;
                int i3 = 0;
                while (true) {
                    if (i3 >= 2) {
                        break;
                    } else if (c2 == cArr[i3]) {
                        z2 = true;
                        break;
                    } else {
                        i3++;
                    }
                }
                if (!z2) {
                    break;
                }
                length--;
            }
            replaceAll2 = replaceAll2.substring(i, length + 1);
        }
        // The title is cut at whichever marker comes first; 9999999 marks an absent one so
        // Math.min picks the other, and Title %KVOL% %KCH% keeps Title.
        int indexOf = replaceAll2.indexOf("%KCH%");
        if (indexOf == -1) {
            indexOf = 9999999;
        }
        int indexOf2 = replaceAll2.indexOf("%KVOL%");
        if (indexOf2 == -1) {
            indexOf2 = 9999999;
        }
        int min = Math.min(indexOf, indexOf2);
        if (min != 9999999) {
            replaceAll2 = replaceAll2.substring(0, min);
        }
        String trim = replaceAll2.trim();
        // Removes one dash left before a marker, so Title - %KCH% yields Title.
        if (trim.endsWith("-")) {
            trim = trim.substring(0, trim.length() - 1).trim();
        }
        fileNameParser.title = trim;
        return fileNameParser;
    }
}
