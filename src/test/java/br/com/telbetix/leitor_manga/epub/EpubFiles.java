/*
 * Builds an EPUB 2 as an ordered map of archive paths to bytes and writes it with ComicFiles.zip.
 * The container points to OEBPS/content.opf, whose manifest and spine name two XHTML chapters and
 * an NCX table of contents, plus a PNG cover from ComicFiles.page. Both chapters also embed that
 * cover, so a reader test can fetch chapter text and an image from the same book.
 */
package br.com.telbetix.leitor_manga.epub;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import testutil.ComicFiles;

/** Writes a small EPUB 2 for the tests: two chapters, a cover image and a table of contents (NCX). */
public final class EpubFiles {
    private EpubFiles() {}

    /**
     * Returns whatever ComicFiles.zip returns for the file it writes.
     */
    public static File book(File file) throws IOException {
        // LinkedHashMap keeps insertion order, so mimetype is written as the first archive entry,
        // as the EPUB container format expects.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("mimetype", text("application/epub+zip"));
        entries.put("META-INF/container.xml", text("<?xml version=\"1.0\"?>"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>"));
        // The spine order ch1 then ch2 sets reading order; the manifest ids tie the spine, the
        // cover meta and the NCX together.
        entries.put("OEBPS/content.opf", text("<?xml version=\"1.0\"?>"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Two Chapters</dc:title>"
                + "<dc:identifier id=\"id\">test-book</dc:identifier><meta name=\"cover\" content=\"cover\"/></metadata>"
                + "<manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"cover\" href=\"images/cover.png\" media-type=\"image/png\"/>"
                + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>"));
        // Its navPoints give the chapter titles One and Two in play order, pointing at the same
        // files as the spine.
        entries.put("OEBPS/toc.ncx", text("<?xml version=\"1.0\"?>"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Two</text></navLabel><content src=\"ch2.xhtml\"/></navPoint>"
                + "</navMap></ncx>"));
        // A 30 by 40 red image, stored under the path the manifest and both chapters reference.
        entries.put("OEBPS/images/cover.png", ComicFiles.page(30, 40, Color.RED));
        // These sentences are what the reader test searches for in the served chapters.
        entries.put("OEBPS/ch1.xhtml", chapter("Chapter One", "It was a dark night."));
        entries.put("OEBPS/ch2.xhtml", chapter("Chapter Two", "Morning came."));
        return ComicFiles.zip(file, entries);
    }

    /**
     * The title and text are put into the markup unescaped, so callers pass plain text with no
     * markup characters.
     */
    private static byte[] chapter(String title, String text) {
        return text("<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                + "<head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + "</p><img src=\"images/cover.png\"/></body></html>");
    }

    /**
     * UTF-8 matches the encoding the chapter header declares.
     */
    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
