/*
 * Builds test archives on disk from a name-to-bytes map, keeping the map's order for the entries.
 * page draws one-colour PNGs with ImageIO, and pages makes a numbered set of them. zip and
 * sevenZip use the JDK and Commons Compress writers. tar, rar and sevenZipSolid lay out their
 * formats by hand through the shared helpers le (little-endian bytes), put, block and number.
 * Every writer returns the file it was given.
 */
package testutil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2Options;

/** Writes small comic archives (zip, rar, 7z, tar) of solid-colour PNG pages for the tests. */
public final class ComicFiles {
    private ComicFiles() {}

    /** A PNG page of one colour; the size tells pages apart. */
    public static byte[] page(int width, int height, Color color) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Pages page1 .. pageN, stored in reverse order so that a reader must sort them. */
    public static Map<String, byte[]> pages(int count) throws IOException {
        Map<String, byte[]> pages = new LinkedHashMap<>();
        // Counting down, the LinkedHashMap holds page2 before page1 when count is 2. Each page is
        // 20 + i px wide with red 40 * i modulo 256, so page1 is 21 px wide with red 40 and page2
        // is 22 px with red 80.
        for (int i = count; i >= 1; i--) {
            pages.put("page" + i + ".png", page(20 + i, 30, new Color(40 * i % 256, 90, 160)));
        }
        return pages;
    }

    public static File zip(File file, Map<String, byte[]> entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
                out.closeEntry();
            }
        }
        return file;
    }

    /** A ustar archive, written block by block. */
    public static File tar(File file, Map<String, byte[]> entries) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                // Each entry is a 512-byte header, then its data, then zero padding to the next
                // 512-byte boundary.
                byte[] h = new byte[512];
                put(h, 0, e.getKey());
                put(h, 100, "0000644");
                put(h, 108, "0000000");
                put(h, 116, "0000000");
                // The size is written in 11 octal digits, so a 700-byte page gives 00000001274.
                put(h, 124, String.format("%011o", e.getValue().length));
                put(h, 136, "00000000000");
                // While the sum is taken, the checksum field counts as eight spaces, as ustar
                // requires. The six octal digits then overwrite its start, and the two spaces
                // after them stay.
                put(h, 148, "        ");
                h[156] = '0';
                put(h, 257, "ustar");
                put(h, 263, "00");
                int sum = 0;
                for (byte b : h) {
                    sum += b & 0xff;
                }
                put(h, 148, String.format("%06o", sum));
                out.write(h);
                out.write(e.getValue());
                // A 700-byte page leaves 188 bytes in its last block, so 324 zeros follow. A
                // multiple of 512 gets none, thanks to the outer modulo.
                out.write(new byte[(512 - e.getValue().length % 512) % 512]);
            }
            // Two zero blocks end the archive.
            out.write(new byte[1024]);
        }
        return file;
    }

    private static void put(byte[] h, int at, String s) {
        // Only the string's own bytes are copied; the rest of the field keeps the header's zeros.
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, at, b.length);
    }

    public static File sevenZip(File file, Map<String, byte[]> entries) throws IOException {
        try (SevenZOutputFile out = new SevenZOutputFile(file)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(e.getKey());
                entry.setSize(e.getValue().length);
                out.putArchiveEntry(entry);
                out.write(e.getValue());
                out.closeArchiveEntry();
            }
        }
        return file;
    }

    /**
     * A 7z archive as 7-Zip makes it by default: every file in one solid LZMA2 block (one folder,
     * its files as substreams), with a plain header. SevenZOutputFile gives each file its own block.
     */
    public static File sevenZipSolid(File file, Map<String, byte[]> entries) throws IOException {
        // All files go into one LZMA2 stream, one after another in map order, which makes the
        // block solid.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        LZMA2Options options = new LZMA2Options();
        options.setDictSize(1 << 20); // property byte 16
        try (OutputStream lzma2 = options.getOutputStream(new FinishableWrapperOutputStream(data))) {
            for (byte[] bytes : entries.values()) {
                lzma2.write(bytes);
            }
        }
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(new byte[] {0x01, 0x04, 0x06, 0x00, 0x01, 0x09}); // header, streams, pack info: pos 0, 1 stream
        // The packed size is the number of compressed bytes.
        number(h, data.size());
        h.write(new byte[] {0x00, 0x07, 0x0B, 0x01, 0x00, 0x01, 0x21, 0x21, 0x01, 16, 0x0C}); // 1 folder: LZMA2
        long total = 0;
        for (byte[] bytes : entries.values()) {
            total += bytes.length;
        }
        // The folder's unpacked size is the sum of all file sizes.
        number(h, total);
        h.write(new byte[] {0x00, 0x08, 0x0D}); // substreams: one per file, sizes, CRCs
        number(h, entries.size());
        h.write(0x09);
        int i = 0;
        for (byte[] bytes : entries.values()) {
            // Sizes are written for every file but the last, whose size is whatever remains of the
            // total.
            if (++i < entries.size()) {
                number(h, bytes.length);
            }
        }
        h.write(new byte[] {0x0A, 0x01});
        for (byte[] bytes : entries.values()) {
            CRC32 crc = new CRC32();
            crc.update(bytes);
            le(h, crc.getValue(), 4);
        }
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        // The names property starts with a single zero byte, followed by each name in UTF-16LE
        // ending with a NUL character.
        names.write(0);
        for (String name : entries.keySet()) {
            names.write((name + "\0").getBytes(StandardCharsets.UTF_16LE));
        }
        h.write(new byte[] {0x00, 0x00, 0x05}); // end of substreams and streams; files info
        number(h, entries.size());
        h.write(0x11);
        number(h, names.size());
        h.write(names.toByteArray());
        h.write(new byte[] {0x00, 0x00});
        byte[] header = h.toByteArray();
        ByteArrayOutputStream start = new ByteArrayOutputStream();
        // The start header first gives the header's offset from the end of the start header. That
        // offset is the data size, since the header follows the data. The header's length and CRC
        // come next.
        le(start, data.size(), 8);
        le(start, header.length, 8);
        CRC32 crc = new CRC32();
        crc.update(header);
        le(start, crc.getValue(), 4);
        // A second CRC covers these 20 start-header bytes and is written ahead of them.
        crc = new CRC32();
        crc.update(start.toByteArray());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C, 0, 4});
            ByteArrayOutputStream crcBytes = new ByteArrayOutputStream();
            le(crcBytes, crc.getValue(), 4);
            out.write(crcBytes.toByteArray());
            out.write(start.toByteArray());
            data.writeTo(out);
            out.write(header);
        }
        return file;
    }

    /** 7z's variable-length number: the first byte's leading 1 bits count the bytes that follow. */
    private static void number(ByteArrayOutputStream out, long v) {
        // For 100 the loop stops at n = 0, and one byte, 100, is written. For 300 it runs once:
        // first becomes 0x80, the first byte is 0x80 | 300 >>> 8 = 0x81, and le adds the low byte
        // 0x2C.
        int first = 0;
        int mask = 0x80;
        int n;
        for (n = 0; n < 8 && v >= 1L << (7 * (n + 1)); n++) {
            first |= mask;
            mask >>>= 1;
        }
        out.write(first | (int) (n < 8 ? v >>> (8 * n) : 0));
        le(out, v, n);
    }

    /** A RAR 4 archive with stored (uncompressed) entries, written byte by byte. */
    public static File rar(File file, Map<String, byte[]> entries) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
            // A first block with a six-byte zero body comes right after the signature.
            out.write(block(0x73, 0, new byte[6], null));
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                byte[] name = e.getKey().getBytes(StandardCharsets.US_ASCII);
                byte[] data = e.getValue();
                CRC32 crc = new CRC32();
                crc.update(data);
                ByteArrayOutputStream h = new ByteArrayOutputStream();
                le(h, data.length, 4); // packed size
                le(h, data.length, 4); // unpacked size
                h.write(3); // host OS: Unix
                le(h, crc.getValue(), 4);
                le(h, 0x5A210000L, 4); // DOS time
                h.write(20); // version needed: 2.0
                h.write(0x30); // method: store
                le(h, name.length, 2);
                le(h, 0x81A4, 4); // attributes: regular file, rw-r--r--
                h.write(name);
                // The stored bytes go after the header, outside the header size that block writes.
                out.write(block(0x74, 0x8000, h.toByteArray(), data));
            }
            out.write(block(0x7b, 0x4000, new byte[0], null));
        }
        return file;
    }

    private static byte[] block(int type, int flags, byte[] rest, byte[] data) throws IOException {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type);
        le(h, flags, 2);
        // The size counts the two CRC bytes, the type, the flags and this field (7 bytes), plus
        // the body. For page1.png the body is 25 + 9 = 34 bytes, so the size is 41.
        le(h, 7 + rest.length, 2);
        h.write(rest);
        CRC32 crc = new CRC32();
        crc.update(h.toByteArray());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Only the low 16 bits of the CRC are stored, and the CRC is taken over everything after
        // the CRC field.
        le(b, crc.getValue() & 0xffff, 2);
        b.write(h.toByteArray());
        if (data != null) {
            b.write(data);
        }
        return b.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, long v, int n) {
        for (int i = 0; i < n; i++) {
            // The least significant byte comes first: le(out, 0x81A4, 4) writes A4 81 00 00.
            out.write((int) (v >>> (8 * i)) & 0xff);
        }
    }
}
