/*
 * Checks the sizing helpers behind the keyboard picture: the unit PictureFit derives from a width,
 * a height and a layout, TextFit's scale and fit checks, label grouping and snapping, and the
 * state InputState gives for a number.
 */
package com.solreno.keyatlas.layout;

import static com.solreno.keyatlas.layout.KeyboardLayout.*;
import static com.solreno.keyatlas.layout.TextFit.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FitTest {
    @Test
    void pictureUnit() {
        assertEquals(30, PictureFit.unit(800, 300, FULL));
        assertEquals(27, PictureFit.unit(500, 300, COMPACT));
        assertEquals(16, PictureFit.unit(2000, 100, COMPACT));
        // Huge space stops at MAX_UNIT and tiny or negative space stops at MIN_UNIT, so the unit
        // is clamped at both ends.
        assertEquals(PictureFit.MAX_UNIT, PictureFit.unit(5000, 5000, FULL));
        assertEquals(PictureFit.MIN_UNIT, PictureFit.unit(10, 10, FULL));
        assertEquals(PictureFit.MIN_UNIT, PictureFit.unit(-50, 0, TENKEYLESS));
    }

    @Test
    void textScaleAndFit() {
        assertEquals(1f, scale(40, 40));
        // Scale is the second width over the first, so 30/40 gives 0.75, floored at 0.5, so 5/40
        // still gives 0.5.
        assertEquals(0.75f, scale(40, 30));
        assertEquals(0.5f, scale(40, 20));
        assertEquals(0.5f, scale(40, 5));
        assertTrue(fits(40, 30, 0.75f));
        assertFalse(fits(40, 29, 0.75f));
    }

    @Test
    void groupAndSnap() {
        assertEquals(group("A"), group("\ud83d\ude00"));
        assertEquals(group("F1"), group("F12"));
        assertNotEquals(group("A"), group("F1"));
        assertEquals("F123", group("F123"));
        assertEquals("Esc", group("Esc"));
        assertEquals(1.5f, snap(1.3f, 2));
        assertEquals(1.3f, snap(1.3f, 0));
    }

    @Test
    void inputState() {
        assertEquals(InputState.FREE, InputState.of(-3));
        assertEquals(InputState.FREE, InputState.of(0));
        assertEquals(InputState.SINGLE, InputState.of(1));
        assertEquals(InputState.SHARED, InputState.of(7));
    }
}
