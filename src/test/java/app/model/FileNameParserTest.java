/*
 * Checks FileNameParser.parse on two naming styles: a tagged name with group, volume, chapter and
 * year markers, and a bare name whose only number is at the end.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FileNameParserTest {
    @Test
    public void splitsGroupYearVolumeChapterAndTitle() {
        FileNameParser p = FileNameParser.parse("[Scans_Team] My_Comic - Vol 02 Ch 013 (2015) (Digital).cbz");
        // Underscores turn into spaces in both the group and the title.
        assertEquals("Scans Team", p.group);
        assertEquals(2015, p.year);
        assertEquals("02", p.volume);
        // The volume keeps its leading zero ("02"), but the chapter drops its zeros ("013" becomes
        // "13").
        assertEquals("13", p.chapter);
        assertEquals("My Comic", p.title);
    }

    @Test
    public void trailingNumberIsTheChapterOnlyWithoutAKeyword() {
        FileNameParser p = FileNameParser.parse("Some Title 007.cbr");
        assertEquals("7", p.chapter);
        assertEquals("Some Title", p.title);
        assertNull(p.volume);
        // With no year in the name, year stays -1, and volume stays null when there is no volume
        // keyword.
        assertEquals(-1, p.year);
        // a title's last letters are no chapter keyword, and "#" still is one
        assertEquals("Epic", FileNameParser.parse("Epic 12.cbz").title);
        // "#" counts as a chapter marker even with no space before the number.
        assertEquals("12", FileNameParser.parse("Batman#12.cbz").chapter);
    }
}
