/*
 * Checks the key geometry of each KeyboardLayout for each KeyShape: which keys a shape adds or
 * moves, that caps are unique and stay inside the board, and the layout cycle and id lookup.
 */
package com.solreno.keyatlas.layout;

import static com.solreno.keyatlas.layout.KeyShape.*;
import static com.solreno.keyatlas.layout.KeyboardLayout.*;
import static org.junit.jupiter.api.Assertions.*;

import com.solreno.keyatlas.layout.KeyboardLayout.KeyCap;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class KeyboardLayoutTest {
    /**
     * Finds a cap on the COMPACT board by its code, throwing NoSuchElementException when the shape
     * lacks that key.
     */
    static KeyCap cap(KeyShape s, int sc) {
        return COMPACT.caps(s).stream().filter(c -> c.scancode() == sc).findFirst().orElseThrow();
    }

    @Test
    void shapesPlaceTheirKeys() {
        for (KeyShape s : KeyShape.values()) {
            // ISO, JIS and ABNT2 give Enter a second rectangle and move backslash down from y 2.25
            // to 3.25.
            boolean iso = s == ISO || s == JIS || s == ABNT2;
            assertEquals(iso, cap(s, ENTER).hasExtension(), s::name);
            assertEquals(iso ? 3.25f : 2.25f, cap(s, BACKSLASH).y(), s::name);
            assertEquals(s == ISO || s == ABNT2, COMPACT.contains(s, NON_US_BACKSLASH), s::name);
            assertEquals(s == JIS || s == ABNT2, COMPACT.contains(s, INTERNATIONAL1), s::name);
            for (int sc : new int[] {INTERNATIONAL2, INTERNATIONAL3, INTERNATIONAL4, INTERNATIONAL5})
                assertEquals(s == JIS, COMPACT.contains(s, sc), s::name);
            // Code 42, backspace, is one unit wide on JIS and two units wide on every other shape.
            assertEquals(s == JIS ? 1f : 2f, cap(s, 42).w(), s::name);
            assertEquals(s == KS, COMPACT.contains(s, LANG1) && COMPACT.contains(s, LANG2), s::name);
        }
    }

    @Test
    void capsAreUniqueAndInsideTheBoard() {
        for (KeyboardLayout l : KeyboardLayout.values()) for (KeyShape s : KeyShape.values()) {
            Set<Integer> seen = new HashSet<>();
            float right = 0;
            for (KeyCap c : l.caps(s)) {
                String m = l + " " + s + " " + c;
                assertTrue(seen.add(c.scancode()), m);
                // Bounds are checked against the layout's width and height, and the rightmost cap
                // edge must equal the width exactly.
                assertTrue(c.x() >= 0 && c.y() >= 0 && c.x() + c.w() <= l.width() && c.y() + c.h() <= l.height(), m);
                if (c.hasExtension())
                    assertTrue(c.ex() >= 0 && c.ex() + c.ew() <= l.width() && c.ey() + c.eh() <= l.height(), m);
                right = Math.max(right, c.x() + c.w());
            }
            assertEquals(l.width(), right);
            // Code 82, the up arrow, is missing only from COMPACT, and code 83, num lock, is
            // present only on FULL.
            assertEquals(l != COMPACT, l.contains(s, 82));
            assertEquals(l == FULL, l.contains(s, 83));
        }
        // Callers cannot change the list that caps returns.
        assertThrows(UnsupportedOperationException.class, () -> FULL.caps(ANSI).clear());
    }

    @Test
    void cyclesAndLooksUpById() {
        assertEquals(TENKEYLESS, COMPACT.next());
        assertEquals(FULL, TENKEYLESS.next());
        assertEquals(COMPACT, FULL.next());
        for (KeyboardLayout l : KeyboardLayout.values()) assertSame(l, byId(l.id(), null));
        // An unknown or null id returns the fallback passed in.
        assertEquals(TENKEYLESS, byId("huge", TENKEYLESS));
        assertEquals(FULL, byId(null, FULL));
    }
}
