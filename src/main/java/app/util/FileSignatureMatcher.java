/*
 * Checks whether a file or byte array holds an expected byte sequence at a given offset, as used
 * for format magic numbers. Both matchers skip to the offset, compare byte by byte and stop at the
 * first difference. The nested Signatures class holds the expected sequences.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileSignatureMatcher {
    public static boolean matchesFileAt(int[] expectedBytes, String filePath, int offset) throws IOException {
        FileInputStream stream = new FileInputStream(new File(filePath));

        boolean match = true;

        try {
            // The stream is closed on the error path with any close failure added as suppressed,
            // and closed again on the normal path before returning.
            stream.skip(offset);

            for (int i = 0; i < expectedBytes.length; i++) {
                // read() gives 0..255 or -1 at the end of the data, so input shorter than offset
                // plus signature length never matches.
                int b = stream.read();
                if (b != expectedBytes[i]) { match = false; break; }
            }
        } catch (Throwable th) {
            try { stream.close(); } catch (Throwable th2) { th.addSuppressed(th2); }
            throw th;
        }

        stream.close();
        return match;
    }

    public static boolean matchesBytesAt(int[] expectedBytes, byte[] bytes, int offset) throws IOException {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);

        boolean match = true;

        try {
            stream.skip(offset);

            for (int i = 0; i < expectedBytes.length; i++) {
                int b = stream.read();
                if (b != expectedBytes[i]) { match = false; break; }
            }
        } catch (Throwable th) {
            try { stream.close(); } catch (Throwable th2) { th.addSuppressed(th2); }
            throw th;
        }

        stream.close();
        return match;
    }

    /**
     * Sequences are int[] so bytes such as 0xBC compare directly with the unsigned values read()
     * returns. The last three fields are byte arrays.
     */
    public static final class Signatures {
        public static final int[] PDF_SIGNATURE = new int[]{ '%', 'P', 'D', 'F', '-' };
        public static final int[] RAR4_SIGNATURE = new int[]{ 'R', 'a', 'r', '!', 0x1A, 0x07, 0x00 };
        public static final int[] RAR5_SIGNATURE = new int[]{ 'R', 'a', 'r', '!', 0x1A, 0x07, 0x01, 0x00 };
        public static final int[] ZIP_SIGNATURE = new int[]{ 'P', 'K' };
        public static final int[] TAR_SIGNATURE = new int[]{ 'u', 's', 't', 'a', 'r' };
        public static final int[] SEVEN_ZIP_SIGNATURE = new int[]{ '7', 'z', 0xBC, 0xAF, 0x27, 0x1C };

        public static final int[] VENDING_PACKAGE_PREFIX = new int[]{ 'c', 'o', 'm', '.', 'a', 'n', 'd', 'r', 'o', 'i', 'd', '.', 'v', 'e', 'n', 'd', 'i', 'n', 'g' };
        public static final int[] FEEDBACK_PACKAGE_PREFIX = new int[]{ 'c', 'o', 'm', '.', 'g', 'o', 'o', 'g', 'l', 'e', '.', 'a', 'n', 'd', 'r', 'o', 'i', 'd', '.', 'f', 'e', 'e', 'd', 'b', 'a', 'c', 'k' };

        public static final byte[] PACKAGE_MANAGER_CLASS_NAME = new byte[]{ 'a', 'n', 'd', 'r', 'o', 'i', 'd', '.', 'c', 'o', 'n', 't', 'e', 'n', 't', '.', 'p', 'm', '.', 'P', 'a', 'c', 'k', 'a', 'g', 'e', 'M', 'a', 'n', 'a', 'g', 'e', 'r' };
        public static final byte[] GET_PACKAGE_MANAGER_METHOD_NAME = new byte[]{ 'g', 'e', 't', 'P', 'a', 'c', 'k', 'a', 'g', 'e', 'M', 'a', 'n', 'a', 'g', 'e', 'r' };
        public static final byte[] GET_INSTALLER_PACKAGE_METHOD_NAME = new byte[]{ 'g', 'e', 't', 'I', 'n', 's', 't', 'a', 'l', 'l', 'e', 'r', 'P', 'a', 'c', 'k', 'a', 'g', 'e', 'N', 'a', 'm', 'e' };
    }
}
