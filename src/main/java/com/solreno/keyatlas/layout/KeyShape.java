package com.solreno.keyatlas.layout;

/**
 * The physical keyboard standard a layout is drawn on.
 */
public enum KeyShape {
    /**
     * Each KeyboardLanguage picks one of these; the software layouts use ANSI.
     */
    ANSI,
    ISO,
    JIS,
    ABNT2,
    KS
}
