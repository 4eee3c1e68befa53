package com.solreno.keyatlas.layout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The three keyboard footprints KeyAtlas renders, provided as a table of key
 * caps.
 *
 * Each layout lists its caps directly (position, size, and scancode). The
 * caps depend on the physical key shape (ANSI, ISO, JIS, KS, ABNT2), so the
 * table is built per layout and shape.
 */
public enum KeyboardLayout {
    /**
     * Declaration order drives next(): COMPACT, TENKEYLESS, FULL, then back to COMPACT.
     */
    COMPACT("compact"),
    TENKEYLESS("tenkeyless"),
    FULL("full");

    public static final int ESCAPE = 41;
    public static final int ENTER = 40;
    public static final int BACKSLASH = 49;

    /** ISO and ABNT2: the extra key between left shift and Z. */
    public static final int NON_US_BACKSLASH = 100;
    /** JIS and ABNT2: the key between the bottom letter row and right shift. */
    public static final int INTERNATIONAL1 = 135;
    /** JIS: bottom row, right of space. */
    public static final int INTERNATIONAL2 = 136;
    /** JIS: number row key before backspace. */
    public static final int INTERNATIONAL3 = 137;
    /** JIS: bottom row, right of space. */
    public static final int INTERNATIONAL4 = 138;
    /** JIS: bottom row, left of space. */
    public static final int INTERNATIONAL5 = 139;
    /** KS: with LANG2, the pair right of space. */
    public static final int LANG1 = 144;

    /**
     * KS: the left key of that pair; LANG1 sits right of it.
     */
    public static final int LANG2 = 145;

    private final String id;
    /**
     * Lazily filled cache with one entry per shape. It is touched only inside the synchronized
     * caps().
     */
    private final Map<KeyShape, List<KeyCap>> caps = new EnumMap<>(KeyShape.class);

    KeyboardLayout(final String id) {
        this.id = id;
    }

    /** Stable id, independent of enum order. */
    public String id() {
        return id;
    }

    /**
     * The caps this layout has when the physical keyboard uses {@code shape}.
     * Built once per (layout, shape) and shared — callers must not mutate it.
     */
    public synchronized List<KeyCap> caps(final KeyShape shape) {
        // The cached list is unmodifiable. A null shape throws from build before anything is
        // cached.
        return caps.computeIfAbsent(shape, s -> List.copyOf(build(this, s)));
    }

    /** Keyboard width in key units (one unit = one key cap). */
    public float width() {
        // Matches the right edge of the caps. The main block ends at 15, the nav cluster at 15.25
        // + 3 = 18.25, and the numpad at 18.5 + 4 = 22.5.
        return switch (this) {
            case COMPACT -> 15f;
            case TENKEYLESS -> 18.25f;
            case FULL -> 22.5f;
        };
    }

    public float height() {
        // Function row 1, plus a 0.25 gap, plus five rows: r5 + 1 = 5.25 + 1.
        return 6.25f;
    }

    public boolean contains(final KeyShape shape, final int scancode) {
        for (final KeyCap cap : caps(shape)) {
            if (cap.scancode() == scancode) {
                return true;
            }
        }
        return false;
    }

    public KeyboardLayout next() {
        final KeyboardLayout[] all = values();
        // Wraps from the last constant back to the first.
        return all[(ordinal() + 1) % all.length];
    }

    /**
     * A null or unknown id returns fallback.
     */
    public static KeyboardLayout byId(final String id, final KeyboardLayout fallback) {
        for (final KeyboardLayout layout : values()) {
            if (layout.id.equals(id)) {
                return layout;
            }
        }
        return fallback;
    }

    /**
     * One key cap, in key-unit coordinates relative to the keyboard's top left.
     *
     * x and y are the top-left corner of the cap, w and h its size. The
     * optional extension (ex, ey, ew, eh) is a second rectangle, at
     * keyboard-absolute coordinates, belonging to the same key; the ISO enter
     * uses it for the lower part of its L shape.
     */
    public record KeyCap(int scancode, float x, float y, float w, float h, float ex, float ey, float ew, float eh) {
        public KeyCap(final int scancode, final float x, final float y, final float w, final float h) {
            this(scancode, x, y, w, h, 0f, 0f, 0f, 0f);
        }

        public boolean hasExtension() {
            // Both sizes must be positive. The five-argument constructor zeroes them, so plain
            // caps have no extension.
            return ew > 0f && eh > 0f;
        }
    }

    private static List<KeyCap> build(final KeyboardLayout layout, final KeyShape shape) {
        final List<KeyCap> out = new ArrayList<>();
        // KS shares the ANSI enter and backslash.
        final boolean isoEnter = shape == KeyShape.ISO || shape == KeyShape.JIS || shape == KeyShape.ABNT2;

        // Function row: esc and F1-F12.
        out.add(new KeyCap(ESCAPE, 0f, 0f, 1f, 1f));
        // Three groups of four F keys with 0.5 gaps: 2-6, 6.5-10.5 and 11-15.
        row(out, 2f, 0f, 58, 59, 60, 61);
        row(out, 6.5f, 0f, 62, 63, 64, 65);
        row(out, 11f, 0f, 66, 67, 68, 69);

        // A 0.25 gap separates the function row from the number row.
        final float r1 = 1.25f;
        final float r2 = r1 + 1f;
        final float r3 = r2 + 1f;
        final float r4 = r3 + 1f;
        final float r5 = r4 + 1f;

        // Thirteen keys end at 13. Backspace fills 13-15, or JIS splits that space into two 1-wide
        // keys.
        row(out, 0f, r1, NUMBER_ROW);
        if (shape == KeyShape.JIS) {
            out.add(new KeyCap(INTERNATIONAL3, 13f, r1, 1f, 1f));
            out.add(new KeyCap(42, 14f, r1, 1f, 1f));
        } else {
            out.add(new KeyCap(42, 13f, r1, 2f, 1f));
        }

        out.add(new KeyCap(43, 0f, r2, 1.5f, 1f));
        row(out, 1.5f, r2, TOP_ROW);
        if (isoEnter) {
            // The top part spans 13.5-15 on r2; the extension spans 13.75-15 on r3.
            out.add(new KeyCap(ENTER, 13.5f, r2, 1.5f, 1f, 13.75f, r3, 1.25f, 1f));
        } else {
            out.add(new KeyCap(BACKSLASH, 13.5f, r2, 1.5f, 1f));
        }

        out.add(new KeyCap(57, 0f, r3, 1.75f, 1f));
        row(out, 1.75f, r3, HOME_ROW);
        if (isoEnter) {
            // The lower part of the ISO enter is the extension on the enter cap above.
            out.add(new KeyCap(BACKSLASH, 12.75f, r3, 1f, 1f));
        } else {
            out.add(new KeyCap(ENTER, 12.75f, r3, 2.25f, 1f));
        }

        // JIS keeps the ANSI left shift. 1.25 + 1 = 2.25, so the bottom letter row starts at 2.25
        // either way.
        final boolean isoShift = shape == KeyShape.ISO || shape == KeyShape.ABNT2;
        if (isoShift) {
            out.add(new KeyCap(225, 0f, r4, 1.25f, 1f));
            out.add(new KeyCap(NON_US_BACKSLASH, 1.25f, r4, 1f, 1f));
        } else {
            out.add(new KeyCap(225, 0f, r4, 2.25f, 1f));
        }
        row(out, 2.25f, r4, BOTTOM_ROW);
        // Right shift always ends at 15: 12.25 + 1 + 1.75, or 12.25 + 2.75.
        if (shape == KeyShape.JIS || shape == KeyShape.ABNT2) {
            out.add(new KeyCap(INTERNATIONAL1, 12.25f, r4, 1f, 1f));
            out.add(new KeyCap(229, 13.25f, r4, 1.75f, 1f));
        } else {
            out.add(new KeyCap(229, 12.25f, r4, 2.75f, 1f));
        }

        // Bottom row: JIS adds INTERNATIONAL5 left of a shorter space and
        // INTERNATIONAL4 and INTERNATIONAL2 right of it, KS adds the LANG pair
        // right of space, and the rest use the standard modifier row.
        switch (shape) {
            case JIS -> {
                // Four 1.25 keys end at 5, space runs to 8.75, and five 1.25 keys end at 15.
                row125(out, 0f, r5, 224, 227, 226, INTERNATIONAL5);
                out.add(new KeyCap(44, 5f, r5, 3.75f, 1f));
                row125(out, 8.75f, r5, INTERNATIONAL4, INTERNATIONAL2, 230, 101, 228);
            }
            case KS -> {
                // Three keys end at 3.75. The 5-wide space ends at 8.75, so five keys still end at
                // 15.
                row125(out, 0f, r5, 224, 227, 226);
                out.add(new KeyCap(44, 3.75f, r5, 5f, 1f));
                row125(out, 8.75f, r5, LANG2, LANG1, 230, 101, 228);
            }
            default -> {
                row125(out, 0f, r5, 224, 227, 226);
                // Space covers 3.75-10, leaving 10-15 for four 1.25 keys.
                out.add(new KeyCap(44, 3.75f, r5, 6.25f, 1f));
                row125(out, 10f, r5, 230, 231, 101, 228);
            }
        }

        // Caps are listed in build order; the larger layouts only append to the compact list.
        if (layout == COMPACT) {
            return out;
        }

        // Nav cluster and arrows.
        row(out, 15.25f, 0f, 70, 71, 72);
        row(out, 15.25f, r1, 73, 74, 75);
        row(out, 15.25f, r2, 76, 77, 78);
        // Up arrow in the middle column; the cluster has no keys on row r3.
        out.add(new KeyCap(82, 16.25f, r4, 1f, 1f));
        row(out, 15.25f, r5, 80, 81, 79);

        if (layout == TENKEYLESS) {
            return out;
        }

        // 0.25 gap after the nav cluster; four columns end at 22.5.
        final float x = 18.5f;
        row(out, x, r1, 83, 84, 85, 86);
        row(out, x, r2, 95, 96, 97);
        // Two units tall, covering r2 and r3. Cap 88 below likewise covers r4 and r5.
        out.add(new KeyCap(87, x + 3f, r2, 1f, 2f));
        row(out, x, r3, 92, 93, 94);
        row(out, x, r4, 89, 90, 91);
        out.add(new KeyCap(88, x + 3f, r4, 1f, 2f));
        out.add(new KeyCap(98, x, r5, 2f, 1f));
        out.add(new KeyCap(99, x + 2f, r5, 1f, 1f));
        return out;
    }

    private static void row(
        final List<KeyCap> out,
        final float x,
        final float y,
        final int... scancodes
    ) {
        for (int i = 0; i < scancodes.length; i++) {
            out.add(new KeyCap(scancodes[i], x + i, y, 1f, 1f));
        }
    }

    /** Bottom row keys render at 1.25 key widths. */
    private static void row125(
        final List<KeyCap> out,
        final float x,
        final float y,
        final int... scancodes
    ) {
        for (int i = 0; i < scancodes.length; i++) {
            out.add(new KeyCap(scancodes[i], x + i * 1.25f, y, 1.25f, 1f));
        }
    }

    /**
     * The row lengths (13, 12, 11, 10) fix where the hard-coded caps after each row start.
     * Changing a length does not move those caps.
     */
    static final int[] NUMBER_ROW = {53, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 45, 46};
    static final int[] TOP_ROW = {20, 26, 8, 21, 23, 28, 24, 12, 18, 19, 47, 48};
    static final int[] HOME_ROW = {4, 22, 7, 9, 10, 11, 13, 14, 15, 51, 52};
    static final int[] BOTTOM_ROW = {29, 27, 6, 25, 5, 17, 16, 54, 55, 56};
}
