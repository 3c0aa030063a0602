/*
 * Checks how StringsInfo reads bracketed sections and key = value lines, and that lines written
 * back through MapInfo read the same.
 */
package com.garrarix.info;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class StringsInfoTest {
    /**
     * Entries before any header land in the unnamed section. Names and keys are trimmed and
     * matched ignoring case, a line without = is dropped, and only the first = splits, so x = y=z
     * gives y=z.
     */
    private final IInfo mInfo = new StringsInfo(Arrays.asList(
            "Top = 1", "  [ Main ]  ", "Key = A", "KEY = B", "no entry here", "x = y=z", "[main]", "Key = C", "[Empty]"));

    @Test
    void readsSectionsAndKeysIgnoringCase() {
        assertEquals("1", mInfo.getValue("", "top"));
        assertNull(mInfo.getSection("").getValue("Key"));
        ISection main = mInfo.getSection("MAIN");
        assertEquals("Main", main.getSectionName());
        assertEquals("A", main.getValue("key"));
        assertEquals("y=z", main.getValue("X"));
        assertNull(main.getValue("no entry here"));
        assertEquals(0, mInfo.getSection("empty").getEntryCollection().size());
        assertNull(mInfo.getSection("missing"));
        assertNull(mInfo.getValue("missing", "Key"));
        // The four are the unnamed section, Main, main and Empty: a repeated name stays a separate
        // section here, while getSection returns the first.
        assertEquals(4, mInfo.getSectionCollection().size());
        // The map form that InstallableUnit reads keeps the last of keys that differ in case.
        assertEquals("B", new MapSection(main).getValue("Key"));
    }

    @Test
    void writtenLinesReadBackTheSame() {
        Collection<String> lines = StringsInfo.getStringCollection(new MapInfo(mInfo));
        IInfo info = new StringsInfo(lines);
        assertEquals("1", info.getValue("", "TOP"));
        // In the section map a later section whose name differs only in case replaces the earlier.
        assertNull(info.getValue("main", "x"));
        assertEquals("C", info.getValue("main", "key"));
    }
}
