/*
 * Checks SearchMatcher: each query word must occur in some non-null field, ignoring case and
 * accents, a blank query matches nothing, and rank gives 0 for a prefix, 1 for a match inside and
 * 2 otherwise.
 */
package com.solreno.keyatlas.layout;

import static com.solreno.keyatlas.layout.SearchMatcher.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SearchMatcherTest {
    @Test
    void everyWordMustMatchSomeField() {
        assertTrue(matches("ÜBER", "uber alles"));
        assertTrue(matches("uber", "Über"));
        assertTrue(matches("  jump  KEY ", null, "Jump", "Space key"));
        assertFalse(matches("jump fly", "Jump", "Space key"));
        assertFalse(matches(" \t ", "anything"));
        assertTrue(isBlank(null));
        assertFalse(isBlank(" a "));
    }

    @Test
    void rankPutsPrefixFirst() {
        assertEquals(0, rank("Jü", "jump"));
        assertEquals(1, rank("MP", "Jump"));
        assertEquals(2, rank("fly", "Jump"));
        assertEquals(2, rank("ju mp", "jump"));
    }
}
