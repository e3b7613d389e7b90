/*
 * Defines what each scraping source must supply: link recognition, field getters that return
 * strings cut from the fetched text, and reset hooks for fields the source lacks. The base class
 * supplies only the three shared strings and two final helpers, one for regex search over the page
 * and one for stripping tags.
 */
package app.metadata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A web source the metadata editor can scrape. HostRegistry picks the host that accepts the typed
 * link and sets sourceUrl and endpoint to it; MetadataFetchTask fetches endpoint and puts the page
 * text into pageUrl, which matchPage searches, then reads the get* values. A reset* method stands
 * for a field the host does not provide.
 */
public abstract class ScrapingHost {

    /** The fetched page text (not a URL, despite the name). */
    public String pageUrl;
    /** The link the user gave. */
    public String sourceUrl;
    /** The address that is fetched. */
    public String endpoint;

    /** Told about the fetch (HostSelectionListener). */
    public interface Callback {
    }

    public abstract String getName();

    /** The form of link the host takes, shown under its name. */
    public abstract String getUrlPattern();

    public abstract boolean matchesUrl(String url);

    /**
     * Final, so every caller goes through the subclass's matchesUrl and nothing can be added in
     * between.
     */
    public final boolean accepts(String url) {
        return matchesUrl(url);
    }

    /**
     * Compiles regex anew on each call and returns a matcher that has not searched yet, so callers
     * still call find or matches. pageUrl must already hold the page text, because a null input
     * makes matcher throw.
     */
    public final Matcher matchPage(String regex) {
        return Pattern.compile(regex).matcher(pageUrl);
    }

    /** Drops the markup tags of a page fragment and trims it. Entities are left as they are. */
    public final String decodeHtml(String html) {
        // Removes everything from a < to the next >, so "<b>Title</b> " becomes "Title". A lone <
        // with no closing > stays in the text.
        return html.replaceAll("<[^>]*>", "").trim();
    }

    public abstract String getTitle();

    public abstract String getAuthors();

    public abstract String getArtists();

    public abstract String getGenres();

    public abstract String getDescription();

    public abstract String getDataSource();

    /**
     * Each reset hook is abstract, so every host must decide what to do for every field, even
     * those it does supply.
     */
    public abstract void resetLink();

    public abstract void resetPublisher();

    public abstract void resetLanguage();

    public abstract void resetChapters();

    public abstract void resetRating();

    public abstract void resetType();

    public abstract void resetStatus();

    public abstract void resetVolumes();

    public abstract void resetSeries();

    public abstract void resetNotes();

    public abstract void resetYear();

    public abstract void resetTags();

    public abstract void resetCover();

    public abstract void resetAdult();

    public abstract void resetIsbn();

    public abstract void resetAltTitles();

    public abstract void resetSource();
}
