/*
 * Maps each storage kind to a stable number and a text key, and parses either form back. Anything
 * unknown falls back to LOCAL.
 */
package app.model;

/**
 * Where a file or a storage account lives. id is the number kept in FileItem.type, FolderEntry.type
 * and the "type" columns (ordinal = id); key is the prefix that FileItem.serialize writes, e.g.
 * "SMB(3):/share/file.cbz". Ids 1 and 2 are not used by any storage in the code.
 */
public enum SourceType {
    /**
     * The two reserved constants keep ids 1 and 2 occupied, so the later ids still equal their
     * ordinals.
     */
    LOCAL(0, "LOCAL"),
    RESERVED_1(1, "RESERVED_1"),
    RESERVED_2(2, "RESERVED_2"),
    SMB(3, "SMB"),
    GDRIVE(4, "GDRIVE"),
    SAF(5, "SAF");

    public final int id;
    public final String key;

    SourceType(int id, String key) {
        this.id = id;
        this.key = key;
    }

    /** Unknown ids give LOCAL. */
    public static SourceType fromId(int id) {
        // A linear search over six values; an id with no match, such as 9, falls through to LOCAL
        // rather than failing.
        for (SourceType type : values())
            if (type.id == id)
                return type;
        return LOCAL;
    }

    /** Unknown keys give LOCAL. */
    public static SourceType fromKey(String key) {
        // Matching is exact and case-sensitive, so "smb" gives LOCAL. A null key also gives LOCAL,
        // because equals is called on the constant's key.
        for (SourceType type : values())
            if (type.key.equals(key))
                return type;
        return LOCAL;
    }

    /** Reads either a number (as backups write it) or a key. */
    public static SourceType fromString(String value) {
        try {
            // "3" gives SMB, while "SMB" fails to parse and is looked up as a key.
            // Integer.parseInt throws NumberFormatException for null too, so null ends at fromKey
            // and LOCAL.
            return fromId(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return fromKey(value);
        }
    }
}
