/*
 * Checks the KeyboardLanguage tables against the keyboard shapes, detection of a language from the
 * system's key names, and how autoLabel adjusts a system name.
 */
package com.solreno.keyatlas.layout;

import static com.solreno.keyatlas.layout.KeyboardLanguage.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import org.junit.jupiter.api.Test;

class KeyboardLanguageTest {
    @Test
    void tablesLoadAndFitTheirShape() {
        Set<Integer> rows = new HashSet<>();
        for (int[] r : new int[][] {KeyboardLayout.NUMBER_ROW, KeyboardLayout.TOP_ROW,
                KeyboardLayout.HOME_ROW, KeyboardLayout.BOTTOM_ROW}) for (int sc : r) rows.add(sc);
        // The four main rows hold 46 distinct codes, and every language must label each of them.
        assertEquals(46, rows.size());
        for (KeyboardLanguage l : values()) {
            assertTrue(l.labels().keySet().containsAll(rows), l::name);
            for (int sc : l.labels().keySet())
                assertTrue(KeyboardLayout.COMPACT.contains(l.shape(), sc), l + " " + sc);
            // Each key that a language's shape has beyond the ANSI board must carry a label in
            // that language's table.
            for (var c : KeyboardLayout.COMPACT.caps(l.shape()))
                if (!KeyboardLayout.COMPACT.contains(KeyShape.ANSI, c.scancode()))
                    assertNotNull(l.label(c.scancode()), l + " " + c);
            assertSame(l, byId(l.id()));
        }
        assertEquals(KeyShape.ANSI, US.shape());
        assertEquals(KeyShape.ISO, GERMAN.shape());
        assertEquals(KeyShape.JIS, JAPANESE.shape());
        assertEquals(KeyShape.ABNT2, BRAZILIAN.shape());
        assertEquals(KeyShape.KS, KOREAN.shape());
        assertEquals("\u00a5", JAPANESE.label(KeyboardLayout.INTERNATIONAL3));
        assertNull(US.label(KeyboardLayout.NON_US_BACKSLASH));
        assertNull(byId("xx"));
        assertNull(byId(null));
    }

    @Test
    void detectPicksBestScoreEarliestOnTie() {
        assertEquals(GERMAN, detect(sc -> {
            String s = GERMAN.label(sc);
            return s == null ? null : s.toLowerCase(Locale.ROOT);
        }));
        assertEquals(US, detect(sc -> null));
        // One name can decide: a lowercase i on code 52 alone is enough to pick Turkish.
        assertEquals(TURKISH, detect(sc -> sc == 52 ? "i" : null));
        for (KeyboardLanguage l : values())
            assertEquals(l == POLISH || l == KOREAN ? US : l, detect(l::label), l::name);
    }

    @Test
    void autoLabel() {
        // Where an expected result differs from the system's name, it differs only in letter case:
        // É turns to é for French, y to Y for German and i to dotted İ for Turkish.
        assertEquals("\u00e9", FRENCH.autoLabel(31, "\u00c9"));
        assertEquals("Y", GERMAN.autoLabel(28, "y"));
        assertEquals("\u0130", TURKISH.autoLabel(52, "i"));
        assertEquals("enter", US.autoLabel(4, "enter"));
        assertEquals("\u304b\u306a", JAPANESE.autoLabel(KeyboardLayout.INTERNATIONAL2, "\u304b\u306a"));
    }
}
