/*
 * Opens an EPUB archive through CBZFile and builds an EpubBook from it. It first finds the package
 * document named by META-INF/container.xml, then reads the title, every manifest item present in
 * the archive as a text or binary resource keyed by its raw href, and the spine as id/href pairs
 * in itemref order. Only parseEpub has a multi-step flow; it reads the archive entry by entry
 * through listEntries and readEntry and closes it before returning. The other static helpers stand
 * alone: null-tolerant DOM attribute setters and getters, an extension stripper and a FileItem
 * builder for a java.io.File.
 */
package app.xml;

import android.content.res.Configuration;
import android.net.Uri;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZEntry;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;

import book.EpubBinaryResource;
import book.EpubBook;
import book.EpubResource;
import book.EpubSpineItem;
import book.EpubTextResource;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EpubParser {
    public static final long[] FIELD_ELEMENT = {878416384462358536L, 3513665537849438403L, -9076969306111048948L,
            585610922974906400L, 34087042L};

    public EpubParser() {}

    public EpubParser(boolean value, Configuration configuration) {}

    /**
     * Reads an EPUB into the WebView reader's model: the package title, every manifest item as a
     * resource under its href (text for markup and style types, bytes otherwise) and the spine in
     * reading order. Hrefs stay relative to the package document, as pages link to each other.
     */
    public static EpubBook parseEpub(FileItem fileEntry) throws Exception {
        EpubBook book = new EpubBook();
        CBZFile file = new CBZFile();
        // A local file (no content Uri, as the Files page lists them) opens by its path; a
        // document-tree entry through its Uri.
        if (fileEntry.uri == null) {
            file.openFile(fileEntry.path);
        } else {
            file.extractTo(fileEntry);
        }

        // The scan has no break, so if the archive lists META-INF/container.xml more than once the
        // last entry wins. The name must match exactly, including case, unlike the package lookup
        // below, which ignores case and keeps the first match.
        CBZEntry containerEntry = null;
        for (ArchiveEntry archiveEntry : file.listEntries()) {
            if (archiveEntry.getName().equals("META-INF/container.xml")) {
                containerEntry = (CBZEntry) archiveEntry;
            }
        }
        if (containerEntry == null) {
            throw new Exception("EPUB parsing error: META-INF/container.xml file not found in archive.");
        }
        // The factory is namespace-aware because the container and package elements are fetched
        // with getElementsByTagNameNS; without namespaces the nodes carry no namespace URI and
        // those lookups would find nothing.
        DocumentBuilderFactory containerFactory = DocumentBuilderFactory.newInstance();
        containerFactory.setNamespaceAware(true);
        DocumentBuilder containerBuilder = containerFactory.newDocumentBuilder();
        InputSource containerSource = new InputSource();
        // The entry bytes become a String with the platform default charset and reach the parser
        // as a character stream, so the parser works on characters that are already decoded rather
        // than on the raw bytes.
        containerSource.setCharacterStream(new StringReader(new String(file.readEntry(containerEntry))));
        NodeList containers = containerBuilder.parse(containerSource)
                .getElementsByTagNameNS("urn:oasis:names:tc:opendocument:xmlns:container", "container");
        if (containers == null || containers.getLength() == 0) {
            throw new Exception("EPUB parsing error: Invalid epub container");
        }
        // rootfile is looked up by qualified name with no namespace, so an unprefixed rootfile in
        // the container's default namespace matches, while a prefixed one such as c:rootfile would
        // not.
        NodeList rootFiles = ((Element) containers.item(0)).getElementsByTagName("rootfile");
        String rootFilePath;
        // The labeled block takes the full-path of the first rootfile element and leaves with
        // break; with no rootfile elements the path falls through to null.
        findRootFile: {
            if (rootFiles.getLength() != 0) {
                for (int i = 0; i < rootFiles.getLength(); i++) {
                    Element rootFile = (Element) rootFiles.item(i);
                    if (rootFile.getAttribute("full-path") != null) {
                        rootFilePath = rootFile.getAttribute("full-path");
                        break findRootFile;
                    }
                }
            }
            rootFilePath = null;
        }
        // The parent path of the package document is the base that manifest hrefs are relative to;
        // the manifest loop below treats a null result as the archive root and then uses the href
        // alone.
        String contentDirectoryPath = Utils.getParentPath(rootFilePath);

        CBZEntry rootFileEntry = null;
        for (ArchiveEntry archiveEntry : file.listEntries()) {
            // Matching ignores case, so a container naming OEBPS/Content.opf still finds an entry
            // stored as oebps/content.opf; the first match is kept.
            if (archiveEntry.getName().equalsIgnoreCase(rootFilePath)) {
                rootFileEntry = (CBZEntry) archiveEntry;
                break;
            }
        }
        if (rootFileEntry == null) {
            throw new Exception("EPUB parsing error: root file not found in archive.");
        }
        DocumentBuilderFactory packageFactory = DocumentBuilderFactory.newInstance();
        packageFactory.setNamespaceAware(true);
        DocumentBuilder packageBuilder = packageFactory.newDocumentBuilder();
        InputSource packageSource = new InputSource();
        packageSource.setCharacterStream(new StringReader(new String(file.readEntry(rootFileEntry))));
        Element packageElement = (Element) packageBuilder.parse(packageSource)
                .getElementsByTagNameNS("http://www.idpf.org/2007/opf", "package").item(0);
        // Only the first dc:title anywhere under the package element is used; with none,
        // book.title keeps whatever value EpubBook starts with.
        NodeList titles = packageElement.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "title");
        if (titles.getLength() != 0) {
            book.title = titles.item(0).getTextContent();
        }

        // Archive entries by name, to find each manifest item under the package directory
        Map<String, ArchiveEntry> entriesByName = new HashMap<>();
        for (ArchiveEntry archiveEntry : file.listEntries()) {
            // Entry names are used verbatim as keys; if two entries share a name the later one
            // replaces the earlier.
            entriesByName.put(archiveEntry.getName(), archiveEntry);
        }
        // hrefById records every manifest item, including those whose file is missing from the
        // archive, so the spine can still list such items although no resource exists for them.
        Map<String, String> hrefById = new HashMap<>();
        NodeList items = packageElement.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String href = item.getAttribute("href");
            String mediaType = item.getAttribute("media-type");
            hrefById.put(item.getAttribute("id"), href);
            // The href is percent-decoded only to find the archive entry; the resource and the map
            // key keep the encoded href. With a content directory of OEBPS, an href of
            // chapter%201.xhtml is looked up as OEBPS/chapter 1.xhtml but stored under
            // chapter%201.xhtml.
            String entryName = contentDirectoryPath == null ? Uri.decode(href) : contentDirectoryPath + "/" + Uri.decode(href);
            ArchiveEntry entry = entriesByName.get(entryName);
            // Items with no matching entry are skipped without error, so the book may hold fewer
            // resources than the manifest has items.
            if (entry == null) {
                continue;
            }
            byte[] data = file.readEntry(entry);
            EpubResource resource;
            // The media type picks the form: anything under text/ or ending in xml, such as
            // text/css, application/xhtml+xml or image/svg+xml, is decoded as UTF-8 text;
            // image/jpeg, fonts and an item with no media-type (getAttribute gives an empty
            // string) stay as bytes.
            if (mediaType.startsWith("text/") || mediaType.endsWith("xml")) {
                resource = new EpubTextResource(href, mediaType, new String(data, StandardCharsets.UTF_8));
            } else {
                resource = new EpubBinaryResource(href, mediaType, data);
            }
            // When two manifest items share an href, only the later resource stays in byHref.
            book.resources.byHref.put(href, resource);
        }

        // Spine items follow itemref order; an idref that names no manifest item is dropped, and
        // an idref listed twice yields two spine entries.
        NodeList itemRefs = packageElement.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "itemref");
        for (int i = 0; i < itemRefs.getLength(); i++) {
            String idRef = ((Element) itemRefs.item(i)).getAttribute("idref");
            if (hrefById.containsKey(idRef)) {
                book.spine.add(new EpubSpineItem(idRef, hrefById.get(idRef)));
            }
        }
        file.close();
        return book;
    }

    /**
     * Null-tolerant attribute writers: a null element makes each call a no-op, so callers can pass
     * the result of a lookup that found nothing.
     */
    public static void setIntAttribute(Element element, String name, int value) {
        if (element != null) {
            element.setAttribute(name, String.valueOf(value));
        }
    }

    public static void setLongAttribute(Element element, String name, long value) {
        if (element != null) {
            element.setAttribute(name, String.valueOf(value));
        }
    }

    /**
     * A null value is ignored rather than written, so an existing attribute of that name keeps its
     * value.
     */
    public static void setStringAttribute(Element element, String name, String value) {
        if (element != null && value != null) {
            element.setAttribute(name, value);
        }
    }

    public static void setBooleanAttribute(Element element, String name, boolean value) {
        if (element != null) {
            element.setAttribute(name, value ? "true" : "false");
        }
    }

    /**
     * Cuts at the last dot: archive.tar.gz gives archive.tar, a name with no dot comes back
     * unchanged, and .nomedia gives an empty string.
     */
    public static String removeExtension(String name) {
        int lastDot = name.lastIndexOf('.');
        return lastDot != -1 ? name.substring(0, lastDot) : name;
    }

    /**
     * An absent or empty attribute reads as 0, because DOM getAttribute returns an empty string
     * for a missing attribute; any other non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getIntAttribute(Element element, String name) {
        String attribute = element.getAttribute(name);
        if (attribute.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(attribute);
    }

    /**
     * Turns the DOM convention of an empty string for a missing attribute into null, so a present
     * but empty attribute also reads as null.
     */
    public static String getAttributeOrNull(Element element, String name) {
        String attribute = element.getAttribute(name);
        return attribute.isEmpty() ? null : attribute;
    }

    /**
     * The name must not be empty, since the hidden flag reads its first character; a File whose
     * getName is empty makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    public static FileItem createFileEntry(File file) {
        FileItem entry = new FileItem();
        entry.name = file.getName();
        entry.size = file.length();
        entry.isDirectory = file.isDirectory();
        entry.isHidden = entry.name.charAt(0) == '.';
        // Write permission is queried only for directories; for plain files canWrite keeps
        // FileItem's default.
        if (entry.isDirectory) {
            entry.canWrite = file.canWrite();
        }
        entry.lastModified = file.lastModified();
        entry.path = file.getAbsolutePath();
        // The extension is the text after the last dot, lower-cased with Locale.ROOT so the result
        // does not depend on the device language: Book.EPUB gives epub, README gives null, and a
        // trailing dot gives an empty string.
        entry.extension = file.getName().lastIndexOf(".") != -1
                ? file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase(Locale.ROOT) : null;
        return entry;
    }
}
