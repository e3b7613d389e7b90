/*
 * Links three encodings of an author role: the stored int value, the filter chip view id and the
 * label string resource. fromValue and fromId search linearly and fall back to UNKNOWN. fromIndex
 * indexes values() directly.
 */
package app.types;

import br.com.telbetix.leitor_manga.R;

/**
 * The role of an author link. value is the number kept in the "author_filters" preference
 * (joined by ";") and in the type column of author_link; it equals the ordinal, and the chip ids
 * of the author filter follow the same order, with UNKNOWN (7) as the "all" chip.
 */
public enum AuthorRole {
    WRITER(0, R.id.filter_writer, R.string.ci_tag_Writer),
    PENCILLER(1, R.id.filter_penciller, R.string.ci_tag_Penciller),
    INKER(2, R.id.filter_inker, R.string.ci_tag_Inker),
    COLORIST(3, R.id.filter_colorist, R.string.ci_tag_Colorist),
    LETTERER(4, R.id.filter_letterer, R.string.ci_tag_Letterer),
    COVER_ARTIST(5, R.id.filter_cover, R.string.ci_tag_CoverArtist),
    EDITOR(6, R.id.filter_editor, R.string.ci_tag_Editor),
    UNKNOWN(7, R.id.filter_all, R.string.unknown_category);

    public final int value;
    public final int chipId;
    public final int labelRes;

    AuthorRole(int value, int chipId, int labelRes) {
        this.value = value;
        this.chipId = chipId;
        this.labelRes = labelRes;
    }

    /** Unknown values give UNKNOWN. */
    public static AuthorRole fromValue(int value) {
        // Linear search over the eight roles. For example, 5 gives COVER_ARTIST, while -1 or 8
        // give UNKNOWN instead of throwing.
        for (AuthorRole role : values())
            if (role.value == value)
                return role;
        return UNKNOWN;
    }

    /** The role at position index of the filter chips. */
    public static AuthorRole fromIndex(int index) {
        // There is no bounds check: an index outside 0..7 throws ArrayIndexOutOfBoundsException.
        // This gives the same role as fromValue only because each value equals its ordinal.
        return values()[index];
    }

    /** The role of a filter chip view id; other ids give UNKNOWN. */
    public static AuthorRole fromId(int chipId) {
        // The chip id UNKNOWN carries is the "all" chip, so a click on it and a click on a foreign
        // id both yield UNKNOWN.
        for (AuthorRole role : values())
            if (role.chipId == chipId)
                return role;
        return UNKNOWN;
    }
}
