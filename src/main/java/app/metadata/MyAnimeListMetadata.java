/*
 * Scrapes manga metadata from MyAnimeList page HTML using regular expressions. Each getter calls
 * matchPage with a pattern, decodes the capture and trims the markup the pattern captures with it.
 * The getters return null when their block is not found. Every reset override is empty, so this
 * source supplies only title, author and artist credits, genres, description and a data-source
 * line. The base URL is read from preferences on each call, so URL matching and the data-source ID
 * follow the current setting.
 */
package app.metadata;

import app.util.StringUtils;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import android.content.Context;
import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MyAnimeListMetadata extends ScrapingHost
{
    /** The site address; the "mal_base_url" setting replaces it (tests point it at a local server). */
    public static final String BASE_URL = "https://myanimelist.net";

    /**
     * Reads the preference on every call instead of caching it, and falls back to BASE_URL when it
     * is unset.
     */
    public static String baseUrl()
    {
        return KuroReaderApp.getInstance().prefs.getStringPref("mal_base_url", BASE_URL);
    }

    @Override
    public String getName()
    {
        return "MyAnimeList";
    }

    @Override
    public String getUrlPattern()
    {
        return baseUrl() + "/manga/";
    }

    @Override
    public void resetLink()
    {
    }

    @Override
    public void resetPublisher()
    {
    }

    @Override
    public void resetLanguage()
    {
    }

    @Override
    public void resetChapters()
    {
    }

    @Override
    public void resetRating()
    {
    }

    @Override
    public void resetType()
    {
    }

    @Override
    public void resetStatus()
    {
    }

    @Override
    public void resetVolumes()
    {
    }

    @Override
    public void resetSeries()
    {
    }

    @Override
    public void resetNotes()
    {
    }

    @Override
    public void resetYear()
    {
    }

    @Override
    public void resetTags()
    {
    }

    @Override
    public void resetCover()
    {
    }

    @Override
    public void resetAdult()
    {
    }

    @Override
    public void resetIsbn()
    {
    }

    @Override
    public void resetAltTitles()
    {
    }

    @Override
    public void resetSource()
    {
    }

    @Override
    public String getTitle()
    {
        // The lazy group runs through the closing quote and bracket, so the capture ends in those
        // two characters. For example, a capture of Title"> (8 characters) is cut to Title below.
        Matcher matcher = matchPage("<meta property=\"og:title\" content=\"([\\s\\S]*?\">)");
        if (matcher.find())
        {
            String s = decodeHtml(matcher.group(1));
            int i = s.length();
            // A capture made up only of the two closing characters means an empty title, so null
            // is returned.
            if (i > 2)
            {
                return s.substring(0, s.length() - 2);
            }
        }
        return null;
    }

    // Collects the names credited with "(Story & Art)" or "(Art)"
    @Override
    public String getAuthors()
    {
        // Stays null when the Authors block is absent, so the method returns null then. It returns
        // an empty string when the block exists but holds no matching credit.
        String s = null;
        Matcher matcher = matchPage("<span class=\"dark_text\">Authors:</span>(.*?</div>)");
        StringBuilder stringBuilder;
        if (matcher.find())
        {
            s = decodeHtml(matcher.group(1));
            stringBuilder = new StringBuilder();
            String s2;
            String[] parts;
            int index;
            // Splitting on ")," drops the closing parenthesis from every entry but the last, which
            // is put back below so all entries pass the same endsWith tests. For example, "Last,
            // First (Art), Other (Story)" splits into "Last, First (Art" and " Other (Story)".
            // Only the first is kept here, and it becomes "First Last".
            for (index = 0; index < (parts = s.split("\\),")).length; ++index)
            {
                s2 = parts[index];
                if (!s2.endsWith(")"))
                {
                    s2 = StringUtils.concat(s2, ")");
                }
                // 18 is the length of " (Story &amp; Art)", which is matched with the entity as
                // written. The value is used only inside that branch, so it is never negative
                // there.
                int to = s2.length() - 18;
                if (s2.endsWith(" (Story &amp; Art)"))
                {
                    if (stringBuilder.length() != 0)
                    {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(formatAuthorName(s2.substring(0, to)));
                    continue;
                }
                if (s2.endsWith(" (Art)"))
                {
                    if (stringBuilder.length() != 0)
                    {
                        stringBuilder.append(", ");
                    }
                    // 6 is the length of " (Art)".
                    stringBuilder.append(formatAuthorName(s2.substring(0, s2.length() - 6)));
                }
            }
            return stringBuilder.toString();
        } else
        {
            return s;
        }
    }

    // Collects the names credited with "(Story & Art)" or "(Story)"
    @Override
    public String getArtists()
    {
        // Parses the same block as getAuthors. Story-and-art entries appear in both results, while
        // this one keeps "(Story)" where getAuthors keeps "(Art)".
        String s = null;
        Matcher matcher = matchPage("<span class=\"dark_text\">Authors:</span>(.*?</div>)");
        StringBuilder stringBuilder;
        if (matcher.find())
        {
            s = decodeHtml(matcher.group(1));
            stringBuilder = new StringBuilder();
            String s2;
            String[] parts;
            int index;
            for (index = 0; index < (parts = s.split("\\),")).length; ++index)
            {
                s2 = parts[index];
                if (!s2.endsWith(")"))
                {
                    s2 = StringUtils.concat(s2, ")");
                }
                int to = s2.length() - 18;
                if (s2.endsWith(" (Story &amp; Art)"))
                {
                    if (stringBuilder.length() != 0)
                    {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(formatAuthorName(s2.substring(0, to)));
                    continue;
                }
                if (s2.endsWith(" (Story)"))
                {
                    if (stringBuilder.length() != 0)
                    {
                        stringBuilder.append(", ");
                    }
                    // 8 is the length of " (Story)".
                    stringBuilder.append(formatAuthorName(s2.substring(0, s2.length() - 8)));
                }
            }
            return stringBuilder.toString();
        } else
        {
            return s;
        }
    }

    // Turns "Last, First" into "First Last"
    public String formatAuthorName(String s)
    {
        // Null becomes an empty string, so a null never reaches the StringBuilder.
        if (s == null)
        {
            return "";
        }

        // Only the first ", " splits, so "A, B, C" becomes "B, C A". A leading space left by the
        // credit split is removed by trim.
        int i = s.indexOf(", ");
        if (i != -1)
        {
            return s.substring(i + 2) + " " + s.substring(0, i).trim();
        } else
        {
            return s.trim();
        }
    }

    @Override
    public String getGenres()
    {
        String s = null;
        StringBuilder stringBuilder = new StringBuilder();
        // Group 2 is the title attribute, again captured with its closing quote and bracket.
        Matcher matcher = matchPage("<a href=\"/manga/genre/(.*?\") title=\"(.*?\">)");
        while (matcher.find())
        {
            String s2 = decodeHtml(matcher.group(2));
            if (s2.length() > 2)
            {
                // Each genre is followed by ", ", so "Action" and "Drama" build "Action, Drama, ",
                // and the final two characters are cut below to give "Action, Drama".
                stringBuilder.append(s2.substring(0, s2.length() - 2)).append(", ");
            }
        }
        if (stringBuilder.length() != 0)
        {
            s = stringBuilder.substring(0, (stringBuilder.length()) - 2);
        }
        return s;
    }

    @Override
    public String getDescription()
    {
        Matcher matcher = matchPage("<meta property=\"og:description\" content=\"([\\s\\S]*?\">)");

        if (matcher.find())
        {
            String desc = decodeHtml(matcher.group(1));
            if (desc.length() > 2)
            {
                // Html.fromHtml turns any tags or entities left in the description into plain
                // text.
                return Html.fromHtml(desc.substring(0, desc.length() - 2)).toString();
            }
        }
        return null;
    }

    @Override
    public String getDataSource()
    {
        Matcher matcher = Pattern.compile(baseUrl() + "/manga/([0-9]+)(.*)").matcher(sourceUrl);

        // When sourceUrl has no numeric ID, the brackets hold the text null because string
        // concatenation renders the null branch that way. For example, base + "/manga/2/Name"
        // gives [MAL_ID=2].
        return "Metadata scraped from MyAnimeList [" + (matcher.find() ? String.format("MAL_ID=%s", matcher.group(1)) : null) + "] using Kuro Reader Pro";
    }

    @Override
    public boolean matchesUrl(String url)
    {
        // find looks for the pattern anywhere in url, but at least one digit must follow /manga/,
        // so base + "/manga/abc" does not match.
        Matcher matcher = Pattern.compile(baseUrl() + "/manga/([0-9]+)(.*)").matcher(url);
        return matcher.find();
    }

    public MyAnimeListMetadata(Context context)
    {
    }
}
