/*
 * Translates an archive library's error between three views: its table position, the raw value the
 * library returns, and its symbolic name and readable label. Each format has one codes method and
 * three switches keyed by the same 1-based position, so position n of zipCodeValue, zipErrorName
 * and zipErrorLabel always describes the same error. Adding an error means adding a case to all
 * three switches and raising the count passed to ErrorCodeTables.values, keeping the four in step.
 */
package app.archive;

import tables.ErrorCodeTables;

/**
 * The error tables of the archive libraries, as ArchiveError uses them: each error is an int from 1
 * to the table's size (like the codes of ErrorCodeLookup), with the value the library returns, its
 * name and a readable label. Zip errors are minizip-ng's MZ_* codes, RAR errors UnRAR's ERAR_*
 * codes and tar errors microtar's MTAR_* codes; 7z errors are the LZMA SDK's SZ_ERROR_* codes of
 * ErrorCodeLookup. A code outside a table throws NullPointerException, as ErrorCodeLookup's do.
 */
public final class ArchiveErrorCodes {
    /**
     * Asks ErrorCodeTables for the codes of a 24-entry table; 24 must equal the number of cases in
     * each of the three Zip switches, or a listed code would fall through to throw null.
     */
    public static int[] zipCodes() {
        return ErrorCodeTables.values(24);
    }

    /** The value the library returns for a Zip error. */
    public static int zipCodeValue(int code) {
        // Positions 1 to 5 give -1 and then -3 to -6, with no position for -2; from position 6 on
        // the value is -(position + 94), so 6 gives -100 and 24 gives -118.
        switch (code) {
            case 1: return -1;
            case 2: return -3;
            case 3: return -4;
            case 4: return -5;
            case 5: return -6;
            // Position 6 starts the second run, so a raw value between -7 and -99 matches no
            // position.
            case 6: return -100;
            case 7: return -101;
            case 8: return -102;
            case 9: return -103;
            case 10: return -104;
            case 11: return -105;
            case 12: return -106;
            case 13: return -107;
            case 14: return -108;
            case 15: return -109;
            case 16: return -110;
            case 17: return -111;
            case 18: return -112;
            case 19: return -113;
            case 20: return -114;
            case 21: return -115;
            case 22: return -116;
            case 23: return -117;
            case 24: return -118;
        }
        // throw null raises NullPointerException, because throwing a null reference does so in
        // Java; every switch here ends on this out-of-range path.
        throw null;
    }

    /** Name of a Zip error; ArchiveError.ZipError's message. */
    public static String zipErrorName(int code) {
        // Same positions as zipCodeValue: position 6 is MZ_END_OF_LIST, whose value is -100.
        switch (code) {
            case 1: return "MZ_STREAM_ERROR";
            case 2: return "MZ_DATA_ERROR";
            case 3: return "MZ_MEM_ERROR";
            case 4: return "MZ_BUF_ERROR";
            case 5: return "MZ_VERSION_ERROR";
            case 6: return "MZ_END_OF_LIST";
            case 7: return "MZ_END_OF_STREAM";
            case 8: return "MZ_PARAM_ERROR";
            case 9: return "MZ_FORMAT_ERROR";
            case 10: return "MZ_INTERNAL_ERROR";
            case 11: return "MZ_CRC_ERROR";
            case 12: return "MZ_CRYPT_ERROR";
            case 13: return "MZ_EXIST_ERROR";
            case 14: return "MZ_PASSWORD_ERROR";
            case 15: return "MZ_SUPPORT_ERROR";
            case 16: return "MZ_HASH_ERROR";
            case 17: return "MZ_OPEN_ERROR";
            case 18: return "MZ_CLOSE_ERROR";
            case 19: return "MZ_SEEK_ERROR";
            case 20: return "MZ_TELL_ERROR";
            case 21: return "MZ_READ_ERROR";
            case 22: return "MZ_WRITE_ERROR";
            case 23: return "MZ_SIGN_ERROR";
            case 24: return "MZ_SYMLINK_ERROR";
        }
        throw null;
    }

    /** Readable text of a Zip error. */
    public static String zipErrorLabel(int code) {
        // Labels follow the same positions, so position 14 gives "Wrong password" for
        // MZ_PASSWORD_ERROR, value -108. They are fixed English text, not string resources, so
        // they are not localized.
        switch (code) {
            case 1: return "Stream error";
            case 2: return "Data error";
            case 3: return "Memory allocation error";
            case 4: return "Buffer error";
            case 5: return "Version error";
            case 6: return "End of list";
            case 7: return "End of stream";
            case 8: return "Invalid parameter";
            case 9: return "Invalid zip file format";
            case 10: return "Internal library error";
            case 11: return "Invalid CRC";
            case 12: return "Encryption error";
            case 13: return "File not found in archive";
            case 14: return "Wrong password";
            case 15: return "Unsupported compression or encryption";
            case 16: return "Hash error";
            case 17: return "Error opening file";
            case 18: return "Error closing file";
            case 19: return "Error seeking file";
            case 20: return "Error getting file position";
            case 21: return "Error reading file";
            case 22: return "Error writing file";
            case 23: return "Signing error";
            case 24: return "Symbolic link error";
        }
        throw null;
    }

    /**
     * 15 must match the case count of each of the three Rar switches below.
     */
    public static int[] rarCodes() {
        return ErrorCodeTables.values(15);
    }

    /** The value the library returns for a Rar error. */
    public static int rarCodeValue(int code) {
        // Every Rar value is position + 9: position 1 gives 10 (ERAR_END_ARCHIVE) and 15 gives 24
        // (ERAR_BAD_PASSWORD). Unlike the Zip and tar values, these are positive, and a raw value
        // below 10 matches no position.
        switch (code) {
            case 1: return 10;
            case 2: return 11;
            case 3: return 12;
            case 4: return 13;
            case 5: return 14;
            case 6: return 15;
            case 7: return 16;
            case 8: return 17;
            case 9: return 18;
            case 10: return 19;
            case 11: return 20;
            case 12: return 21;
            case 13: return 22;
            case 14: return 23;
            case 15: return 24;
        }
        throw null;
    }

    /** Name of a Rar error; ArchiveError.RarError's message. */
    public static String rarErrorName(int code) {
        // Positions match rarCodeValue, so ERAR_MISSING_PASSWORD at 13 has value 22.
        switch (code) {
            case 1: return "ERAR_END_ARCHIVE";
            case 2: return "ERAR_NO_MEMORY";
            case 3: return "ERAR_BAD_DATA";
            case 4: return "ERAR_BAD_ARCHIVE";
            case 5: return "ERAR_UNKNOWN_FORMAT";
            case 6: return "ERAR_EOPEN";
            case 7: return "ERAR_ECREATE";
            case 8: return "ERAR_ECLOSE";
            case 9: return "ERAR_EREAD";
            case 10: return "ERAR_EWRITE";
            case 11: return "ERAR_SMALL_BUF";
            case 12: return "ERAR_UNKNOWN";
            case 13: return "ERAR_MISSING_PASSWORD";
            case 14: return "ERAR_EREFERENCE";
            case 15: return "ERAR_BAD_PASSWORD";
        }
        throw null;
    }

    /** Readable text of a Rar error. */
    public static String rarErrorLabel(int code) {
        // Zip position 14 and Rar position 15 both read "Wrong password"; the label alone doesn't
        // tell the formats apart, but the name does.
        switch (code) {
            case 1: return "End of archive";
            case 2: return "Not enough memory";
            case 3: return "Archive header or data are damaged";
            case 4: return "File is not a RAR archive";
            case 5: return "Unknown archive format";
            case 6: return "Error opening file";
            case 7: return "Error creating file";
            case 8: return "Error closing file";
            case 9: return "Error reading file";
            case 10: return "Error writing file";
            case 11: return "Buffer too small";
            case 12: return "Unknown error";
            case 13: return "Password required";
            case 14: return "Reference error";
            case 15: return "Wrong password";
        }
        throw null;
    }

    /**
     * 8 must match the case count of each of the three tar switches.
     */
    public static int[] tarCodes() {
        return ErrorCodeTables.values(8);
    }

    /** The value the library returns for a Tar error. */
    public static int tarCodeValue(int code) {
        // Tar values are the negated position: 1 gives -1 (MTAR_EFAILURE) and 8 gives -8
        // (MTAR_ENOTFOUND).
        switch (code) {
            case 1: return -1;
            case 2: return -2;
            case 3: return -3;
            case 4: return -4;
            case 5: return -5;
            case 6: return -6;
            case 7: return -7;
            case 8: return -8;
        }
        throw null;
    }

    /** Name of a Tar error; ArchiveError.TarError's message. */
    public static String tarErrorName(int code) {
        // Positions match tarCodeValue, so MTAR_EBADCHKSUM is position 6 and value -6.
        switch (code) {
            case 1: return "MTAR_EFAILURE";
            case 2: return "MTAR_EOPENFAIL";
            case 3: return "MTAR_EREADFAIL";
            case 4: return "MTAR_EWRITEFAIL";
            case 5: return "MTAR_ESEEKFAIL";
            case 6: return "MTAR_EBADCHKSUM";
            case 7: return "MTAR_ENULLRECORD";
            case 8: return "MTAR_ENOTFOUND";
        }
        throw null;
    }

    /** Readable text of a Tar error. */
    public static String tarErrorLabel(int code) {
        // Same positions again; position 6 reads "Bad header checksum".
        switch (code) {
            case 1: return "Failure";
            case 2: return "Could not open file";
            case 3: return "Could not read file";
            case 4: return "Could not write file";
            case 5: return "Could not seek file";
            case 6: return "Bad header checksum";
            case 7: return "Null record";
            case 8: return "File not found";
        }
        throw null;
    }
}
