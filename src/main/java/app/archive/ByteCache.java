package app.archive;

import java.util.LinkedHashMap;

/** Cache LRU de bytes com limite de tamanho (~25 MB). */
public final class ByteCache {
    /**
     * Access order: get() moves a key last, so iteration yields least recently used first.
     */
    public final LinkedHashMap<Integer, byte[]> entries = new LinkedHashMap<>(20, 0.75f, true);
    public int size = 0;

    /**
     * 26,214,400 bytes.
     */
    public int maxSize = 25 * 1024 * 1024;
}
