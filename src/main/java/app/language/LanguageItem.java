/*
 * Immutable pair set once in the constructor; displayName is a string resource id, not text.
 */
package app.language;

/**
 * One language of the metadata editor's picker: the ComicInfo LanguageISO code and the string
 * resource of its name.
 */
public final class LanguageItem {
    public final String code;
    public final int displayName;

    public LanguageItem(String code, int displayName) {
        this.code = code;
        this.displayName = displayName;
    }
}
