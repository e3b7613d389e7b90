/*
 * Static byte and descriptor helpers: hex encoding, widening int arrays to longs, prefix matching,
 * thin wrappers over android.system.Os file-descriptor calls and a setter for a media retriever's
 * data source.
 */
package app.util2;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;

public final class BinaryUtils {

    public static String toHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // %02x on a Byte formats negatives as unsigned, so {0x0f, -1} gives "0fff".
            hexString.append(String.format("%02x", bytes[i]));
        }
        return hexString.toString();
    }

    public static long[] toLongArray(Object obj) {
        // An int[] is copied into a new long[], a long[] is returned as the same array, and
        // anything else, null included, yields null.
        long[] result = null;
        if (obj instanceof int[]) {
            int[] ints = (int[]) obj;
            long[] converted = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                converted[i] = (long) ints[i];
            }
            result = converted;
        } else if (obj instanceof long[])
            result = (long[]) obj;

        return result;
    }

    public static boolean hasPrefix(byte[] data, byte[] prefix) {
        if (prefix == null)
            return false;
        // An empty prefix matches any data; with data {1,2,3}, prefix {1,2} matches and {1,2,3,4}
        // fails here on length.
        if (data.length < prefix.length)
            return false;
        for (int a = 0; a < prefix.length; a++) {
            if (data[a] != prefix[a])
                return false;
        }
        return true;
    }

    public static final class FileDescriptorHelper {
        public static void closeFd(FileDescriptor fd) throws ErrnoException {
            Os.close(fd);
        }

        public static FileDescriptor dupFd(FileDescriptor fd) throws ErrnoException {
            return Os.dup(fd);
        }

        public static long seekFd(FileDescriptor fd, long offset, int whence) {
            try {
                // Returns the resulting offset; an ErrnoException passes out unchecked through
                // sneakyThrow, which throws itself, so the outer throw is never reached.
                return Os.lseek(fd, offset, whence);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows the checked ErrnoException without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at run time, so the original exception is thrown unchanged
            // while T is inferred as RuntimeException at the call site.
            throw (T) thrown;
        }
    }

    public static final class MediaRetrieverHelper {
        public static void attachDataSource(MediaMetadataRetriever mmr, MediaDataSource dataSource) {
            mmr.setDataSource(dataSource);
        }
    }

}
