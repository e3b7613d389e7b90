/*
 * Orders values naturally, so runs of digits compare by numeric value rather than character by
 * character. compare chooses the strings from the element type and usually hands them to
 * compareTokens, which splits them with tokenize and NUMBER_PATTERN. Comic books are first
 * compared by name, volume and chapter, or by metadata title and date, through compareChunks,
 * which walks chunks cut by readChunk; on a tie they fall back to their filenames. Two flags read
 * from the app preferences at construction select the comic path, so an instance keeps those
 * settings even if the preferences change later.
 */
package app.util;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import app.metadata.ComicMetadata;
import app.model.Chapter;
import app.model.ComicBook;
import app.model.Series;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NaturalOrderComparator<T> implements Comparator<T> {
  /**
   * Matches optional digits and a dot followed by digits, so "12", "1.5" and ".5" are each one
   * number token, and "v1.5x" tokenizes to "v", "1.5", "x"; only ASCII digits match.
   */
  public static final Pattern NUMBER_PATTERN = Pattern.compile("([0-9]*[.])?[0-9]+");
  /**
   * When true, comics are ordered by metadata title and date instead of compiled name; it takes
   * effect only while adaptiveFilename is true.
   */
  public boolean sortColumnFixed = false;

  /**
   * When false, comics skip the name, volume and chapter steps and are ordered by filename alone.
   */
  public boolean adaptiveFilename = true;

  /**
   * Each read goes through the application instance, so that instance must exist before a
   * comparator is created.
   */
  public NaturalOrderComparator() {
    sortColumnFixed = KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_col_sort_fixed", false);
    boolean isMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", false);
    adaptiveFilename = KuroReaderApp.getInstance().prefs.getBooleanPref("adaptive_library_filename", true);
  }

  @Override
  public int compare(T o1, T o2) {
    // Nulls sort after all non-null values, and two nulls are equal.
    if (o1 == null && o2 == null) {
      return 0;
    } else if (o1 == null) {
      return 1;
    } else if (o2 == null) {
      return -1;
    } else {
      String s1 = null;
      String s2 = null;
      // The branch is chosen from o1 alone and o2 is cast to the same type, so mixing types throws
      // ClassCastException in the String, ComicBook, Chapter and Series branches.
      if (o1 instanceof String) {
        s1 = ((String) o1).toLowerCase();
        s2 = ((String) o2).toLowerCase();
      } else if (o1 instanceof ComicBook) {
        ComicBook comic1 = (ComicBook) o1;
        ComicBook comic2 = (ComicBook) o2;
        if(adaptiveFilename){
          // Metadata is taken from readState and may be null; it is used only when sortColumnFixed
          // is true.
          ComicMetadata info1 = comic1.readState!=null ? comic1.readState : null;
          ComicMetadata info2 = comic2.readState!=null ? comic2.readState : null;
          if(!sortColumnFixed){
            // compiledName is dereferenced, so it must be non-null for every comic compared here;
            // names that differ ignoring case decide the order, and equal names move on to volume,
            // then chapter.
            if(!comic1.compiledName.equalsIgnoreCase(comic2.compiledName)){
              return this.compareChunks(comic1.compiledName, comic2.compiledName);
            }else{
              if(comic1.volume!=null && comic2.volume!=null){
                if(!comic1.volume.equalsIgnoreCase(comic2.volume)){
                  return this.compareChunks(comic1.volume, comic2.volume);
                }else{
                  if(comic1.chapter!=null && comic2.chapter!=null){
                    return this.compareChunks(comic1.chapter, comic2.chapter);
                  }else if(comic1.chapter != null || comic2.chapter != null){
                    // When only one comic has a chapter, that comic sorts after the other.
                    return comic1.chapter!=null?1:-1;
                  }
                }
              }else if(comic1.volume != null || comic2.volume!=null){
                // Likewise, a comic with a volume sorts after one without.
                return comic1.volume!=null?1:-1;
              }else{
                if(comic1.chapter!=null && comic2.chapter!=null){
                  return this.compareChunks(comic1.chapter, comic2.chapter);
                }else if(comic1.chapter != null || comic2.chapter != null){
                  return comic1.chapter!=null?1:-1;
                }
              }
            }
          }else{
            // Titles and dates stay null for a comic without readState.
            String title1 = null, title2 = null;
            String date1 = null, date2 = null;
            if(info1!=null){
              title1 = info1.getTitle();
              date1 = info1.getDate();
            }
            if(info2!=null){
              title2 = info2.getTitle();
              date2 = info2.getDate();
            }
            // Titles are compared directly only when both exist; equal titles fall to date and
            // equal dates to chapter, while a date missing on either side falls to volume and then
            // chapter instead.
            if(title1 != null && title2!= null){
              if(!title1.equalsIgnoreCase(title2)){
                return this.compareChunks(title1, title2);
              }else{
                if(date1 != null && date2 != null){
                  if(!date1.equalsIgnoreCase(date2)){
                    return this.compareChunks(date1, date2);
                  }else{
                    if(comic1.chapter!=null && comic2.chapter!=null){
                      return this.compareChunks(comic1.chapter, comic2.chapter);
                    }else if(comic1.chapter != null || comic2.chapter != null){
                      return comic1.chapter!=null?1:-1;
                    }
                  }
                }else{
                  if(comic1.volume!=null && comic2.volume!=null){
                    if(!comic1.volume.equalsIgnoreCase(comic2.volume)){
                      return this.compareChunks(comic1.volume, comic2.volume);
                    }else{
                      if(comic1.chapter!=null && comic2.chapter!=null){
                        return this.compareChunks(comic1.chapter, comic2.chapter);
                      }else if(comic1.chapter != null || comic2.chapter != null){
                        return comic1.chapter!=null?1:-1;
                      }
                    }
                  }else if(comic1.volume != null || comic2.volume!=null){
                    return comic1.volume!=null?1:-1;
                  }else{
                    if(comic1.chapter!=null && comic2.chapter!=null){
                      return this.compareChunks(comic1.chapter, comic2.chapter);
                    }else if(comic1.chapter != null || comic2.chapter != null){
                      return comic1.chapter!=null?1:-1;
                    }
                  }
                }
              }
            }else{
              // With a title missing on either side, each comic uses its title if it has one and
              // its compiled name otherwise; a titled "Akira" against an untitled comic named
              // "Berserk" compares "Akira" with "Berserk".
              String compiledNameOrTitle1 = title1!=null?title1:comic1.compiledName;
              String compiledNameOrTitle2 = title2!=null?title2:comic2.compiledName;
              if(!compiledNameOrTitle1.equalsIgnoreCase(compiledNameOrTitle2)){
                return this.compareChunks(compiledNameOrTitle1, compiledNameOrTitle2);
              }else{
                if(date1 != null && date2 != null){
                  if(!date1.equalsIgnoreCase(date2)){
                    return this.compareChunks(date1, date2);
                  }else{
                    if(comic1.chapter!=null && comic2.chapter!=null){
                      return this.compareChunks(comic1.chapter, comic2.chapter);
                    }else if(comic1.chapter != null || comic2.chapter != null){
                      return comic1.chapter!=null?1:-1;
                    }
                  }
                }else{
                  if(comic1.volume!=null && comic2.volume!=null){
                    if(!comic1.volume.equalsIgnoreCase(comic2.volume)){
                      return this.compareChunks(comic1.volume, comic2.volume);
                    }else{
                      if(comic1.chapter!=null && comic2.chapter!=null){
                        return this.compareChunks(comic1.chapter, comic2.chapter);
                      }else if(comic1.chapter != null || comic2.chapter != null){
                        return comic1.chapter!=null?1:-1;
                      }
                    }
                  }else if(comic1.volume != null || comic2.volume!=null){
                    return comic1.volume!=null?1:-1;
                  }else{
                    if(comic1.chapter!=null && comic2.chapter!=null){
                      return this.compareChunks(comic1.chapter, comic2.chapter);
                    }else if(comic1.chapter != null || comic2.chapter != null){
                      return comic1.chapter!=null?1:-1;
                    }
                  }
                }
              }
            }
          }
        }

        // Reached when adaptiveFilename is false or every earlier step tied, such as when both
        // comics lack volume and chapter; the filename then decides.
        return this.compareTokens(comic1.filename, comic2.filename);
      } else if (o1 instanceof Chapter) {
        s1 = ((Chapter) o1).name.toLowerCase();
        s2 = ((Chapter) o2).name.toLowerCase();
      } else if (o1 instanceof Series){
        s1 = ((Series) o1).name.toLowerCase();
        s2 = ((Series) o2).name.toLowerCase();
      } else if (o1 instanceof Integer){
        // Integers go through compareTokens as decimal text, so 9 sorts before 10 because the
        // middle tokens "9" and "10" compare as longs.
        s1 = String.valueOf(o1);
        s2 = String.valueOf(o2);
      } else {
        // Other types compare by toString; compareTokens still ignores case for their text tokens.
        s1 = o1.toString();
        s2 = o2.toString();
      }
      return this.compareTokens(s1, s2);
    }
  }

  /**
   * Compares the strings chunk by chunk (digit runs and other text in turn), ignoring case.
   */
  public final int compareChunks(String c1, String c2) {
    // A null on either side counts as equal, unlike compare and compareTokens, which order nulls
    // last.
    if (c1 == null || c2 == null) {
      return 0;
    }
    c1 = c1.toLowerCase();
    c2 = c2.toLowerCase();
    int l1 = c1.length();
    int l2 = c2.length();
    // Each pass consumes one chunk from each string, and the loop ends as soon as either string is
    // used up.
    for (int p1 = 0, p2 = 0; p1 < l1 && p2 < l2; ) {
      String chunk1 = readChunk(c1, l1, p1);
      p1 += chunk1.length();
      String chunk2 = readChunk(c2, l2, p2);
      p2 += chunk2.length();
      int result = 0;
      // If both chunks contain numbers, then compare numerically
      if (isDigitChar(chunk1.charAt(0)) && isDigitChar(chunk2.charAt(0))) {
        int l = chunk1.length();
        // The longer digit run is the larger number
        result = l - chunk2.length();
        // ... but if they have the same length, then one number could be
        //  greater than another one
        if (result == 0) {
          // Equal-length runs compare digit by digit from the left, and the first difference
          // decides; "42" against "45" gives 2 - 5 = -3.
          for (int i = 0; i < l; ++i) {
            result = chunk1.charAt(i) - chunk2.charAt(i);
            if (result != 0) return result;
          }
        }
      } else {
        // Text chunks, or a digit chunk against text, use String.compareTo on the lower-cased
        // text, where digits come before letters.
        result = chunk1.compareTo(chunk2);
      }
      if (result != 0) {
        return result;
      }
    }
    // When one string is a chunk-wise prefix of the other, the shorter sorts first; "vol" against
    // "vol2" gives 3 - 4 = -1.
    return l1 - l2;
  }

  /**
   * Instead of the plain old string comparison, uses a "natural" comparison: number tokens
   * are compared by value, other tokens ignoring case.
   */
  public final int compareTokens(String a, String b) {
    if (a == null && b == null) {
      return 0;
    } else if (a == null) {
      return 1;
    } else if (b == null) {
      return -1;
    } else {
      // names starting with '.' sort first
      if (a.charAt(0) == '.' && b.charAt(0) != '.') {
        return -1;
      } else if (b.charAt(0) == '.' && a.charAt(0) != '.') {
        return 1;
      }
      // tokenize always yields text, number, text and so on, ending in text, so tokens at the same
      // position are of the same kind while both strings have them.
      Iterator it1 = tokenize(a).iterator();
      Iterator it2 = tokenize(b).iterator();
      while (it1.hasNext() || it2.hasNext()) {
        // The string with fewer tokens, meaning fewer numbers, sorts first.
        if (!it1.hasNext() && it2.hasNext()) {
          // a less than b
          return -1;
        } else if (it1.hasNext() && !it2.hasNext()) {
          // a is greater than b
          return 1;
        }
        String s1 = (String) it1.next();
        String s2 = (String) it2.next();
        int result;
        try {
          // Long.valueOf throws for text tokens, empty tokens, decimals such as "1.5" and digit
          // runs too long for a long; all of those are compared as text below.
          long lA = Long.valueOf(s1);
          long lB = Long.valueOf(s2);
          result = Long.compare(lA, lB);
          // on equal values the shorter token is bigger
          if (result == 0) {
            // Equal values put the longer token first: "01" against "1" gives -compare(2, 1) = -1.
            result = -Integer.compare(s1.length(), s2.length());
          }
        } catch (NumberFormatException e) {
          // Two empty tokens compare equal here, so empty leading or trailing text never decides
          // the order.
          result = s1.compareToIgnoreCase(s2);
        }
        if (result != 0) {
          return result;
        }
      }
      return 0;
    }
  }

  /**
   * Returns the longest run of either digits or non-digits starting at startPos, which must be
   * below l; "ab12c" gives "ab" from 0, "12" from 2 and "c" from 4.
   */
  public final String readChunk(String s, int l, int startPos) {
    StringBuilder sb = new StringBuilder();
    char startChr = s.charAt(startPos);
    sb.append(startChr);
    int i = startPos + 1;
    if (isDigitChar(startChr)) {
      while (i < l) {
        char chk = s.charAt(i);
        if (isDigitChar(chk)) {
          sb.append(chk);
          i++;
        } else {
          break;
        }
      }
    } else {
      while (i < l) {
        char chr = s.charAt(i);
        if (isDigitChar(chr)) {
          break;
        } else {
          sb.append(chr);
          i++;
        }
      }
    }
    return sb.toString();
  }

  public final boolean isDigitChar(char c) {
    // Only ASCII 0 to 9 count, so other Unicode digits are treated as text.
    return c >= '0' && c <= '9';
  }

  /**
   * Splits a string into alternating text and number tokens,
   * e.g. "abc-10" gives "abc-", "10" and ""
   */
  public final List<String> tokenize(String s) {
    // The text before each match and the match itself are added in turn, then the remainder, so n
    // numbers always give 2n + 1 tokens, and a string with no number is one token.
    Matcher m = NUMBER_PATTERN.matcher(s);
    List<String> tokens = new ArrayList<String>();
    int end = 0;
    while (m.find()) {
      tokens.add(s.substring(end, m.start()));
      tokens.add(m.group());
      end = m.end();
    }
    tokens.add(s.substring(end));
    return tokens;
  }
}
