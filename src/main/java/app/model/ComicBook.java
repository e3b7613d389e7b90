/*
 * Library entry for one comic file, carried between screens as a Parcelable and stored as a
 * ComicBookData XML element. fromXml and writeXml mirror each other attribute by attribute, with
 * the cover path kept relative to the cache directory on disk and made absolute on load. Only id
 * and compiledName travel through a Parcel, so a book rebuilt from one has every other field at
 * its default. updateFrom merges progress and user choices from another instance, while compareTo
 * orders by file location and equals matches by id.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.telbetix.leitor_manga.utils.Utils;

import app.xml.EpubParser;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.metadata.ComicMetadata;

public final class ComicBook implements Comparable, Parcelable {
    /**
     * Android rebuilds instances through this; createFromParcel reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ComicBook> CREATOR = new Parcelable.Creator<ComicBook>() {
        @Override
        public final ComicBook createFromParcel(Parcel parcel) {
            return new ComicBook(parcel);
        }

        @Override
        public final ComicBook[] newArray(int i) {
            return new ComicBook[i];
        }
    };
    public String compiledName;
    public String author;
    public int authorId;
    public String cover;
    public int coverPage = 0;
    public boolean favorite = false;
    public String filepath;
    public String filename;
    public String uri;
    public int fileSource = 0;
    public int maxPage;
    public int numPages;
    public int savedPage;
    public int serieId;
    public int secondaryId;
    public String type;
    public long addDate;
    public long lastRead;
    public long fileSize;
    public int year;
    public String volume;
    public String chapter;
    public boolean hd = false;
    public String tags;
    public String xml;
    public ComicMetadata readState = new ComicMetadata();
    public int id;

    public ComicBook() {
    }

    /**
     * Reads id then compiledName, the order writeToParcel writes them; changing one side without
     * the other misreads the parcel.
     */
    public ComicBook(Parcel parcel) {
        id = parcel.readInt();
        compiledName = parcel.readString();
    }

    /**
     * Returns null for a null element or any tag other than ComicBookData. An absent attribute
     * reaches the Utils helpers as an empty string, since DOM getAttribute returns that. Any
     * exception during parsing is printed and gives null rather than a partly filled book.
     */
    public static ComicBook fromXml(Element element) {
        if (element == null || !element.getTagName().equals("ComicBookData")) {
            return null;
        }
        try {
            ComicBook comicBook = new ComicBook();
            comicBook.id = Utils.parseIntOrZero(element.getAttribute("id"));
            comicBook.secondaryId = Utils.parseIntOrZero(element.getAttribute("secondaryId"));
            comicBook.compiledName = Utils.nullIfEmpty(element.getAttribute("compiledName"));
            comicBook.author = Utils.nullIfEmpty(element.getAttribute("author"));
            comicBook.authorId = Utils.parseIntOrZero(element.getAttribute("authorId"));
            comicBook.cover = Utils.nullIfEmpty(element.getAttribute("cover"));
            String str = comicBook.cover;
            // The stored cover is relative; prefixing the cache directory path restores the
            // absolute path that writeXml stripped, so a stored name x becomes cacheDir + x.
            if (str != null) {
                comicBook.cover = Utils.getCacheDirPath() + str;
            }
            comicBook.coverPage = Utils.parseIntOrZero(element.getAttribute("coverPage"));
            // Boolean.parseBoolean is true only for the text true in any letter case, so an absent
            // attribute gives false.
            comicBook.favorite = Boolean.parseBoolean(element.getAttribute("favorite"));
            comicBook.filepath = Utils.nullIfEmpty(element.getAttribute("filepath"));
            comicBook.filename = Utils.nullIfEmpty(element.getAttribute("filename"));
            comicBook.uri = Utils.nullIfEmpty(element.getAttribute("uri"));
            comicBook.fileSource = Utils.parseIntOrZero(element.getAttribute("fileSource"));
            comicBook.numPages = Utils.parseIntOrZero(element.getAttribute("numPages"));
            comicBook.maxPage = Utils.parseIntOrZero(element.getAttribute("maxPage"));
            comicBook.savedPage = Utils.parseIntOrZero(element.getAttribute("savedPage"));
            comicBook.serieId = Utils.parseIntOrZero(element.getAttribute("serieId"));
            comicBook.type = Utils.nullIfEmpty(element.getAttribute("type"));
            comicBook.addDate = Utils.parseLongOrZero(element.getAttribute("addDate"));
            comicBook.lastRead = Utils.parseLongOrZero(element.getAttribute("lastRead"));
            comicBook.fileSize = Utils.parseLongOrZero(element.getAttribute("fileSize"));
            comicBook.year = Utils.parseIntOrZero(element.getAttribute("year"));
            comicBook.chapter = Utils.nullIfEmpty(element.getAttribute("chapter"));
            comicBook.volume = Utils.nullIfEmpty(element.getAttribute("volume"));
            // Read from isHD, the attribute name writeXml uses, not the field name.
            comicBook.hd = Boolean.parseBoolean(element.getAttribute("isHD"));
            comicBook.tags = Utils.nullIfEmpty(element.getAttribute("tags"));
            comicBook.xml = Utils.nullIfEmpty(element.getAttribute("xml"));
            return comicBook;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one ComicBookData child and appends it to element, with document used as the node
     * factory. appendChild is the last step, so if any step throws, the trace is printed and
     * nothing is appended.
     */
    public final void writeXml(Document document, Element element) {
        try {
            Element createElement = document.createElement("ComicBookData");
            EpubParser.setIntAttribute(createElement, "id", id);
            EpubParser.setIntAttribute(createElement, "secondaryId", secondaryId);
            EpubParser.setStringAttribute(createElement, "compiledName", compiledName);
            EpubParser.setStringAttribute(createElement, "author", author);
            EpubParser.setIntAttribute(createElement, "authorId", authorId);
            String str = cover;
            if (str != null) {
                // Removes the cache directory path so the saved value is relative for fromXml to
                // re-prefix; a null cover writes no cover attribute at all.
                EpubParser.setStringAttribute(createElement, "cover", str.replace(Utils.getCacheDirPath(), ""));
            }
            EpubParser.setIntAttribute(createElement, "coverPage", coverPage);
            EpubParser.setBooleanAttribute(createElement, "favorite", favorite);
            EpubParser.setStringAttribute(createElement, "filepath", filepath);
            EpubParser.setStringAttribute(createElement, "filename", filename);
            EpubParser.setStringAttribute(createElement, "uri", uri);
            EpubParser.setIntAttribute(createElement, "fileSource", fileSource);
            EpubParser.setIntAttribute(createElement, "numPages", numPages);
            EpubParser.setIntAttribute(createElement, "maxPage", maxPage);
            EpubParser.setIntAttribute(createElement, "savedPage", savedPage);
            EpubParser.setIntAttribute(createElement, "serieId", serieId);
            EpubParser.setStringAttribute(createElement, "type", type);
            EpubParser.setLongAttribute(createElement, "addDate", addDate);
            EpubParser.setLongAttribute(createElement, "lastRead", lastRead);
            EpubParser.setLongAttribute(createElement, "fileSize", fileSize);
            EpubParser.setIntAttribute(createElement, "year", year);
            EpubParser.setStringAttribute(createElement, "chapter", chapter);
            EpubParser.setStringAttribute(createElement, "volume", volume);
            EpubParser.setBooleanAttribute(createElement, "isHD", hd);
            EpubParser.setStringAttribute(createElement, "tags", tags);
            EpubParser.setStringAttribute(createElement, "xml", xml);
            element.appendChild(createElement);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null filepath makes File treat the name alone as the path, but a null filename throws
     * NullPointerException.
     */
    public final File getFile() {
        return new File(filepath, filename);
    }

    /**
     * Progress fields are copied as they are, but this cover is kept when the other has none and
     * this coverPage is kept when the other's is 0, so an unset value never erases a known one. Id
     * and file fields are left alone, and null input is ignored.
     */
    public final void updateFrom(ComicBook comicBook) {
        if (comicBook == null) {
            return;
        }
        String str = comicBook.cover;
        if (str != null) {
            cover = str;
        }
        int i = comicBook.coverPage;
        if (i != 0) {
            coverPage = i;
        }
        favorite = comicBook.favorite;
        maxPage = comicBook.maxPage;
        savedPage = comicBook.savedPage;
        lastRead = comicBook.lastRead;
        tags = comicBook.tags;
    }

    /**
     * Orders by the full path through File.compareTo, which compares path strings
     * lexicographically, so books group by directory first.
     */
    @Override
    public final int compareTo(Object obj) {
        return getFile().compareTo(((ComicBook) obj).getFile());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ComicBook) && id == ((ComicBook) obj).id;
    }

    @Override
    public final String toString() {
        // Debug text that leaves out secondaryId, uri, fileSource, tags, xml and readState.
        return String.format("ComicBookData: {\n\tID: \"%s\",\n\tCOMPILED_NAME: \"%s\",\n\tAUTHOR: \"%s\",\n\tAUTHOR_ID: \"%s\",\n\tCOVER: \"%s\",\n\tCOVER_PAGE: \"%s\",\n\tFAVORITE: \"%s\",\n\tFILEPATH: \"%s\",\n\tFILENAME: \"%s\",\n\tNUM_PAGES: \"%s\",\n\tMAX_PAGE: \"%s\",\n\tSAVED_PAGE: \"%s\",\n\tSERIE_ID: \"%s\",\n\tTYPE: \"%s\",\n\tADD_DATE: \"%s\",\n\tLAST_READ: \"%s\",\n\tFILESIZE: \"%s\",\n\tYEAR: \"%s\",\n\tCHAPTER: \"%s\",\n\tVOLUME: \"%s\",\n\tIS_HD: \"%s\"\n}", id, compiledName, author, authorId, cover, coverPage, favorite, filepath, filename, numPages, maxPage, savedPage, serieId, type, addDate, lastRead, fileSize, year, chapter, volume, hd);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Only these two fields are written, and the Parcel constructor must read them in this
        // same order.
        parcel.writeInt(id);
        parcel.writeString(compiledName);
    }

}
