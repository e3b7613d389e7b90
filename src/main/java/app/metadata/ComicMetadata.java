/*
 * Holds one comic's metadata as public fields, filled either by assignment or by the XML
 * constructor. That constructor parses the text once with the platform DOM parser and reads each
 * ComicInfo element by tag through three helpers. text gives trimmed content or null, number turns
 * that into an int with 0 for anything absent or non-numeric, and list splits it into an array or
 * leaves null. The getters only return fields. A second set exposes the same fields under
 * ComicInfo element names, and getDate builds a text date from the three release numbers.
 */
package app.metadata;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * The metadata of one comic, read from its ComicInfo.xml text or from the cf_* columns of the
 * comic table. Creator, genre, character, team and locale lists are the comma-separated
 * ComicInfo values, split with Utils.splitCsv.
 */
public final class ComicMetadata {
    public String series;
    /**
     * The int fields use 0 both for a missing element and for one that does not parse, so 0 cannot
     * be told apart from a real zero.
     */
    public int volume;
    /** ComicInfo "Number" (may be "1.5" or "12a"). */
    public String volumeNumber;
    /** ComicInfo "Count". */
    public int volumeCount;
    public String title;
    public int releaseDay;
    public int releaseMonth;
    public int releaseYear;
    /**
     * The XML constructor never sets storyline, so it only holds a value assigned directly.
     */
    public String storyline;
    /** ComicInfo "AlternateNumber". */
    public int number;
    /** ComicInfo "AlternateCount". */
    public int maxNumber;
    public String alternateSeries;
    public String storyArc;
    public String serieGroup;
    /**
     * Each list field is null when its element is missing or blank; otherwise it is what
     * Utils.splitCsv returns for the trimmed text.
     */
    public String[] writers;
    public String[] pencillers;
    public String[] inkers;
    public String[] colorists;
    public String[] letterers;
    public String[] coverArtists;
    public String[] editors;
    public String format;
    public String publisher;
    public String imprint;
    /** ComicInfo "AgeRating". */
    public String rating;
    /** null when the metadata does not say. */
    public Boolean manga;
    public String language;
    /**
     * Three-state like manga: null when the element is absent, otherwise true only for the exact
     * text "Yes".
     */
    public Boolean blackAndWhite;
    public String[] genres;
    public String summary;
    public String notes;
    public String[] characters;
    public String[] teams;
    public String[] locales;
    public String scanInfo;
    public String web;
    /**
     * Filled from PageCount by the XML constructor, but no getter below returns it.
     */
    public int pageCount;

    /**
     * Leaves every field at its Java default, for callers that set the fields one by one, such as
     * from the table columns.
     */
    public ComicMetadata() {
    }

    /**
     * Parses ComicInfo.xml text. Unreadable text leaves every field at its default.
     */
    public ComicMetadata(String xml) {
        try {
            // The builder parses a byte stream, so the string is encoded as UTF-8 first. A null
            // xml throws here and lands in the catch, which leaves every field at its default.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // getElementsByTagName searches every descendant of the root, so a tag nested anywhere
            // matches, and the first one in document order is used.
            Element root = doc.getDocumentElement();
            series = text(root, "Series");
            volume = number(root, "Volume");
            volumeNumber = text(root, "Number");
            volumeCount = number(root, "Count");
            title = text(root, "Title");
            releaseDay = number(root, "Day");
            releaseMonth = number(root, "Month");
            releaseYear = number(root, "Year");
            number = number(root, "AlternateNumber");
            maxNumber = number(root, "AlternateCount");
            alternateSeries = text(root, "AlternateSeries");
            storyArc = text(root, "StoryArc");
            serieGroup = text(root, "SeriesGroup");
            writers = list(root, "Writer");
            pencillers = list(root, "Penciller");
            inkers = list(root, "Inker");
            colorists = list(root, "Colorist");
            letterers = list(root, "Letterer");
            coverArtists = list(root, "CoverArtist");
            editors = list(root, "Editor");
            format = text(root, "Format");
            publisher = text(root, "Publisher");
            imprint = text(root, "Imprint");
            rating = text(root, "AgeRating");
            String value = text(root, "Manga");
            // "Yes" and "YesAndRightToLeft" both mean manga.
            manga = value == null ? null : value.startsWith("Yes");
            language = text(root, "LanguageISO");
            value = text(root, "BlackAndWhite");
            // The comparison is case-sensitive: "yes" and "No" both give false, and only a missing
            // element keeps null.
            blackAndWhite = value == null ? null : value.equals("Yes");
            genres = list(root, "Genre");
            summary = text(root, "Summary");
            notes = text(root, "Notes");
            characters = list(root, "Characters");
            teams = list(root, "Teams");
            locales = list(root, "Locations");
            scanInfo = text(root, "ScanInformation");
            web = text(root, "Web");
            pageCount = number(root, "PageCount");
        } catch (Exception e) {
            // Parsing fails before any field is assigned, so unreadable text keeps all defaults.
            // The trace is printed and nothing is rethrown to the caller.
            e.printStackTrace();
        }
    }

    /** The text of the first child element with that tag, or null when absent or empty. */
    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        if (nodes.getLength() == 0)
            return null;
        String value = nodes.item(0).getTextContent();
        // Whitespace-only content counts as absent. For example, "  12 " becomes "12", while "   "
        // becomes null.
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    private static int number(Element root, String tag) {
        String value = text(root, tag);
        try {
            // Only plain integers parse. "12" gives 12, while "1.5" or "12a" reach the catch and
            // give 0, which is why Number is kept as text in volumeNumber.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String[] list(Element root, String tag) {
        String value = text(root, tag);
        // A present value such as "A, B" is handed to Utils.splitCsv whole; an absent or blank one
        // gives null, not an empty array.
        return value == null ? null : Utils.splitCsv(value);
    }

    public String getSeries() { return series; }
    public int getVolume() { return volume; }
    public String getVolumeNumber() { return volumeNumber; }
    public int getVolumeCount() { return volumeCount; }
    public String getTitle() { return title; }
    public int getReleaseDay() { return releaseDay; }
    public int getReleaseMonth() { return releaseMonth; }
    public int getReleaseYear() { return releaseYear; }
    public String getStoryline() { return storyline; }
    public int getNumber() { return number; }
    public int getMaxNumber() { return maxNumber; }
    public String getStoryArc() { return storyArc; }
    public String getSerieGroup() { return serieGroup; }
    public String[] getWriters() { return writers; }
    /**
     * An alias of getWriters: pencillers, inkers and the other creator lists are not included.
     */
    public String[] getAuthors() { return writers; }
    public String[] getPencillers() { return pencillers; }
    public String[] getInkers() { return inkers; }
    public String[] getColorists() { return colorists; }
    public String[] getLetterers() { return letterers; }
    public String[] getCoverArtists() { return coverArtists; }
    public String[] getEditors() { return editors; }
    public String getFormat() { return format; }
    public String getPublisher() { return publisher; }
    public String getImprint() { return imprint; }
    public String getRating() { return rating; }
    /**
     * These getters fold the three-state Boolean into two states: null counts as false.
     */
    public boolean isManga() { return manga != null && manga; }
    public String getLanguage() { return language; }
    public boolean isBlackAndWhite() { return blackAndWhite != null && blackAndWhite; }
    public String[] getGenres() { return genres; }
    public String getSummary() { return summary; }
    public String getNotes() { return notes; }
    public String[] getCharacters() { return characters; }
    public String[] getTeams() { return teams; }
    public String[] getLocales() { return locales; }
    public String getScanInfo() { return scanInfo; }
    public String getWeb() { return web; }

    // The same values under their ComicInfo.xml element names, as the info page reads them.
    public int getCount() { return volumeCount; }
    public int getAlternateNumber() { return number; }
    public int getAlternateCount() { return maxNumber; }
    public String getAlternateSeries() { return alternateSeries; }
    public String getSeriesGroup() { return serieGroup; }
    public String getAgeRating() { return rating; }
    public String getLanguageIso() { return language; }
    public String[] getLocations() { return locales; }
    public String getScanInformation() { return scanInfo; }
    public int getYear() { return releaseYear; }
    public int getMonth() { return releaseMonth; }
    public int getDay() { return releaseDay; }

    /** The release date as "yyyy-MM-dd" (so it sorts as text), or null without a year. */
    public String getDate() {
        // A missing month or day stays 0, so a year of 7 alone gives "0007-00-00". Locale.ROOT
        // keeps the digits in ASCII whatever the device locale is.
        return releaseYear == 0 ? null : String.format(java.util.Locale.ROOT, "%04d-%02d-%02d", releaseYear, releaseMonth, releaseDay);
    }
}
