package com.solreno.keyatlas.layout;

import java.util.regex.Pattern;

/**
 * Makes key labels fit their caps.
 *
 * Each label is measured against the cap and scaled as a unit, in discrete
 * steps.
 */
public final class TextFit {

    /** The only scales labels are ever drawn at. */
    private static final float[] SCALES = {1f, 0.75f, 0.5f};

    private TextFit() {
    }

    /** The largest scale the text fits the cap at, or the smallest if none do. */
    public static float scale(final int textWidth, final int available) {
        for (final float s : SCALES) {
            if (textWidth * s <= available) {
                return s;
            }
        }
        return SCALES[SCALES.length - 1];
    }

    public static boolean fits(final int textWidth, final int available, final float scale) {
        return textWidth * scale <= available;
    }

    /**
     * Groups labels: single characters share one group, function keys another,
     * and any other label is its own group.
     */
    public static String group(final String label) {
        if (label.codePointCount(0, label.length()) == 1) {
            return "\u0001char";
        }
        return FUNCTION_KEY.matcher(label).matches() ? "\u0001fkey" : label;
    }

    private static final Pattern FUNCTION_KEY = Pattern.compile("F\\d{1,2}");

    /**
     * Snaps a gui-space position so it lands on a whole physical pixel at the
     * given gui scale. A non-positive scale leaves the position unchanged.
     */
    public static float snap(final float gui, final int guiScale) {
        if (guiScale <= 0) {
            return gui;
        }
        return Math.round(gui * guiScale) / (float) guiScale;
    }
}
