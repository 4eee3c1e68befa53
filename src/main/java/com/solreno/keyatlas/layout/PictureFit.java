package com.solreno.keyatlas.layout;

/**
 * How large to paint the keyboard picture.
 *
 * The picture contains the keyboard followed by a mouse taking
 * {@link #MOUSE_UNITS} key units of width.
 */
public final class PictureFit {
    /** Width reserved for the mouse, in key units. */
    public static final float MOUSE_UNITS = 3.4f;

    public static final int MIN_UNIT = 8;
    public static final int MAX_UNIT = 36;

    private PictureFit() {
    }

    /**
     * The largest unit where the given layout with a mouse beside it fits the
     * area, clamped to the range MIN_UNIT..MAX_UNIT.
     */
    public static int unit(final int width, final int height, final KeyboardLayout layout) {
        // FULL in 800x300: 800 / (22.5 + 3.4) = 30.9 and 300 / 6.25 = 48, so the unit is 30.
        final float byWidth = width / (layout.width() + MOUSE_UNITS);
        final float byHeight = height / layout.height();
        final int unit = (int) Math.floor(Math.min(byWidth, byHeight));
        // Tiny or non-positive areas still get MIN_UNIT, so the picture can exceed the area.
        return Math.max(MIN_UNIT, Math.min(MAX_UNIT, unit));
    }
}
