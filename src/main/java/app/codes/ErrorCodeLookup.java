/*
 * Maps small integer codes, mostly starting at 1, to fixed names, messages, Android string
 * resource ids, boolean flags and Java system property keys. Each method is a standalone switch or
 * if-chain with no shared state. The cross-calls are systemProperty, which gets its key from
 * systemPropertyKey, and the two methods that read ErrorCodeTables. Lookups differ on out-of-range
 * input: the transfer-state, layout-anchor and mount-point names return the text "null", while the
 * error-code, flag, archive-error and property-key methods throw NullPointerException through
 * throw null. A few small helpers for concatenation, summing and a flag-driven null check sit
 * alongside.
 */
package app.codes;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import tables.ErrorCodeTables;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapRequestBuilder;

import java.util.Objects;



/**
 * Static-only and final with no fields, so no call depends on another having run first.
 */
public final class ErrorCodeLookup
{
    /**
     * Maps 1 to SENT and 2 to RECEIVED. Any other value, 0 included, falls through to the
     * four-letter string "null", not a null reference, so a caller testing for null will not catch
     * it.
     */
    public static String transferStateName(int value)
    {
        switch (value)
        {
            case 1:
                return "SENT";

            case 2:
                return "RECEIVED";
        }

        return "null";
    }

    /**
     * The key comes from systemPropertyKey first, so an index outside 1..28 throws
     * NullPointerException before any lookup. A known key with no value set gives a null return,
     * e.g. index 20 reads "os.name".
     */
    public static String systemProperty(int index)
    {
        return System.getProperty(systemPropertyKey(index));
    }

    /**
     * Accepts codes 1 to 14. Codes 4 and 5 both give CONNECTION_ERROR, so the name alone cannot
     * tell them apart, while errorStringRes maps them to two different resources.
     */
    public static String errorCodeName(int code)
    {
        switch (code)
        {
            case 1:
                return "UNKNOWN";

            case 2:
                return "WRONG_USER_PASS";

            case 3:
                return "LOGIN_NOT_FOUND";

            case 4:
                return "CONNECTION_ERROR";

            case 5:
                return "CONNECTION_ERROR";

            case 6:
                return "INVALID_URL";

            case 7:
                return "FILE_NOT_FOUND";

            case 8:
                return "FILE_ALREADY_EXISTS";

            case 9:
                return "FILE_NOT_EXISTS";

            case 10:
                return "FILE_NOT_WRITABLE";

            case 11:
                return "INVALID_NAME";

            case 12:
                return "ACCESS_DENIED";

            case 13:
                return "SYM_LINK";

            case 14:
                return "DISCONNECTED_STORAGE";
        }

        // throw null raises NullPointerException, so a code such as 0 or 15 fails here instead of
        // returning a name.
        throw null;
    }

    /**
     * Uses the same 1..14 numbering as errorCodeName, so code 12 is ACCESS_DENIED there and
     * R.string.cloud_error_access_denied here. The result is a resource id to resolve through a
     * Context, not text.
     */
    public static int errorStringRes(int code)
    {
        switch (code)
        {
            case 1:
                return R.string.cloud_error_unknown;

            case 2:
                return R.string.cloud_error_invalid_login;

            case 3:
                return R.string.cloud_error_host_not_logged;

            case 4:
                return R.string.cloud_error_connect_host;

            case 5:
                return R.string.cloud_error_connect_host_local;

            case 6:
                return R.string.cloud_error_invalid_url;

            case 7:
                return R.string.error_file_not_found;

            case 8:
                return R.string.error_storage_file_exists;

            case 9:
                return R.string.error_file_not_exists;

            case 10:
                return R.string.error_file_not_writable;

            case 11:
                return R.string.error_file_invalid_name;

            case 12:
                return R.string.cloud_error_access_denied;

            case 13:
                return R.string.cloud_error_sym_link;

            case 14:
                return R.string.cloud_error_storage_device;
        }
        throw null;
    }

    public static int[] allCodes()
    {
        // 14 matches the count of codes that errorCodeName and errorStringRes accept.
        return ErrorCodeTables.values(14);
    }

    /**
     * Returns its argument unchanged when it lies in 1..14 and throws NullPointerException
     * otherwise, so it works as an inline range check: validateCode(9) is 9, while
     * validateCode(15) throws.
     */
    public static int validateCode(int code)
    {
        if(code == 1) return 1;
        if(code == 2) return 2;
        if(code == 3) return 3;
        if(code == 4) return 4;
        if(code == 5) return 5;
        if(code == 6) return 6;
        if(code == 7) return 7;
        if(code == 8) return 8;
        if(code == 9) return 9;
        if(code == 10) return 10;
        if(code == 11) return 11;
        if(code == 12) return 12;
        if(code == 13) return 13;
        if(code == 14) return 14;
        throw null;
    }

    // Returns the value whose ordinal equals the code, or 1 if none does
    public static int findMatchingCode(int code)
    {
        // Walks the table in its given order and returns on the first ordinal match, so if two
        // values share an ordinal the earlier one wins.
        for (int j : ErrorCodeTables.values(6))
        {
            if (ErrorCodeTables.ordinal(j) == code)
            {
                return j;
            }
        }
        // Also reached when the table is empty. A caller cannot tell a miss from a real match
        // whose value is 1.
        return 1;
    }

    /**
     * Defined only for codes 1..4: true for 1 and 3, false for 2 and 4. Any other code throws
     * NullPointerException.
     */
    public static boolean isEnabledForCode(int code)
    {
        if(code == 1) return true;
        if(code == 2) return false;
        if(code == 3) return true;
        if(code != 4)
            throw null;
        return false;
    }

    /**
     * Same 1..4 domain as isEnabledForCode but a different pattern: true for 1 and 4, false for 2
     * and 3, so only code 1 is true in both.
     */
    public static boolean isSetForCode(int code)
    {

        if(code == 1) return true;
        if(code == 2) return false;
        if(code == 3) return false;
        if(code != 4)
            throw null;
        return true;
    }

    /**
     * Positions 1..8 give anchor names. Any other position, 0 included, returns the string "null"
     * rather than throwing.
     */
    public static String layoutAnchorName(int position)
    {
        switch (position)
        {
            case 1:
                return "UNKNOWN";

            case 2:
                return "HORIZONTAL_DIMENSION";

            case 3:
                return "VERTICAL_DIMENSION";

            case 4:
                return "LEFT";

            case 5:
                return "RIGHT";

            case 6:
                return "TOP";

            case 7:
                return "BOTTOM";

            case 8:
                return "BASELINE";
        }
        return "null";
    }


    /**
     * Shares numbering with szErrorMessage, so code 3 gives SZ_ERROR_CRC here and "Invalid CRC"
     * there. Outside 1..14 it throws NullPointerException.
     */
    public static String szErrorName(int code)
    {
        switch (code)
        {
            case 1:
                return "SZ_ERROR_DATA";

            case 2:
                return "SZ_ERROR_MEM";

            case 3:
                return "SZ_ERROR_CRC";

            case 4:
                return "SZ_ERROR_UNSUPPORTED";

            case 5:
                return "SZ_ERROR_PARAM";

            case 6:
                return "SZ_ERROR_INPUT_EOF";

            case 7:
                return "SZ_ERROR_OUTPUT_EOF";

            case 8:
                return "SZ_ERROR_READ";

            case 9:
                return "SZ_ERROR_WRITE";

            case 10:
                return "SZ_ERROR_PROGRESS";

            case 11:
                return "SZ_ERROR_FAIL";

            case 12:
                return "SZ_ERROR_THREAD";

            case 13:
                return "SZ_ERROR_ARCHIVE";

            case 14:
                return "SZ_ERROR_NO_ARCHIVE";
        }
        throw null;
    }

    /**
     * Only positions 1..5 are named. Anything else returns the text "null", as in
     * transferStateName.
     */
    public static String mountPointName(int position)
    {
        switch (position)
        {
            case 1:
                return "DOMAIN";

            case 2:
                return "DC";

            case 3:
                return "SYSVOL";

            case 4:
                return "ROOT";

            case 5:
                return "LINK";
        }
        return "null";
    }

    /**
     * The messages are fixed English literals rather than string resources, so they do not follow
     * the device language. Out-of-range codes throw like szErrorName.
     */
    public static String szErrorMessage(int code)
    {
        switch (code)
        {
            case 1:
                return "Archive header or data are damaged";

            case 2:
                return "Memory allocation error";

            case 3:
                return "Invalid CRC";

            case 4:
                return "Unsupported File";

            case 5:
                return "Invalid parameter error";

            case 6:
                return "Unexpected end of file";

            case 7:
                return "Unexpected end of output file";

            case 8:
                return "Error reading file";

            case 9:
                return "Error writing file";

            case 10:
                return "Error seeking file";

            case 11:
                return "Internal library error";

            case 12:
                return "System thread error";

            case 13:
                return "Archive error";

            case 14:
                return "Error no archive";
        }
        throw null;
    }

    /**
     * Indices 1..28 give standard Java system property names; any other index throws
     * NullPointerException. Index 25 yields line.separator, whose value is a control sequence
     * rather than readable text.
     */
    public static String systemPropertyKey(int index)
    {
        switch(index)
        {
            case 1:
                return "java.version";
            case 2:
                return "java.vendor";
            case 3:
                return "java.vendor.url";
            case 4:
                return "java.home";
            case 5:
                return "java.vm.specification.version";
            case 6:
                return "java.vm.specification.vendor";
            case 7:
                return "java.vm.specification.name";
            case 8:
                return "java.vm.version";
            case 9:
                return "java.vm.vendor";
            case 10:
                return "java.vm.name";
            case 11:
                return "java.specification.version";
            case 12:
                return "java.specification.vendor";
            case 13:
                return "java.specification.name";
            case 14:
                return "java.class.version";
            case 15:
                return "java.class.path";
            case 16:
                return "java.library.path";
            case 17:
                return "java.io.tmpdir";
            case 18:
                return "java.compiler";
            case 19:
                return "java.ext.dirs";
            case 20:
                return "os.name";
            case 21:
                return "os.arch";
            case 22:
                return "os.version";
            case 23:
                return "file.separator";
            case 24:
                return "path.separator";
            case 25:
                return "line.separator";
            case 26:
                return "user.name";
            case 27:
                return "user.home";
            case 28:
                return "user.dir";
        }
        throw null;
    }


    /**
     * Joins the arguments in order. A null argument appears as the text "null" under Java string
     * conversion.
     */
    public static String concatStrings(String macosSierra10_0, String middle, String baseUrl)
    {
        return macosSierra10_0 + middle + baseUrl;
    }

    /**
     * The int is written in decimal between the two strings, e.g. ("a", 42, "b") gives "a42b".
     */
    public static String concatWithInt(String baseUrl, int majorErrorCode, String messageIndex)
    {
        return baseUrl + majorErrorCode + messageIndex;
    }

    /**
     * Int addition wraps silently on overflow, and the grouping does not change the result: (1, 2,
     * 3, 4) gives 10.
     */
    public static int sumFour(int errorCode, int messageIndex, int majorErrorCode, int child)
    {
        return messageIndex + (errorCode + majorErrorCode + child);
    }







    /**
     * Throws only when flag is 0, using String.valueOf(object) as the message, which is "null" for
     * a null object. Any nonzero flag returns without reading object.
     */
    public static void requireNonNullArg(int flag, Object object)
    {
        if(flag == 0)
            throw new NullPointerException(String.valueOf(object));
        else
            return;
    }

    /**
     * The cover adapters call this on each Glide request before sizing it. Its one builder call is
     * not known; none is made here, and the callers set size, crop, priority and target themselves.
     */
    public static void refreshAppState(BitmapRequestBuilder<?, Bitmap> imageRequest)
    {
        KuroReaderApp.getInstance();
    }
}
