package com.solreno.keyatlas.layout;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The search box rules:
 *
 * <ul>
 *   <li>case and combining marks are ignored, so "u" matches "ü".</li>
 *   <li>every space separated word must match somewhere.</li>
 *   <li>matching is by containment rather than edit distance.</li>
 *   <li>{@link #rank(String, String)} lets callers put prefix matches first.</li>
 * </ul>
 */
public final class SearchMatcher {
    /**
     * After NFD, "ü" is "u" plus a combining mark, which this removes.
     */
    private static final Pattern MARKS = Pattern.compile("\\p{M}+");

    private SearchMatcher() {
    }

    /** Strips combining marks, lower-cases and trims; null becomes empty. */
    public static String normalise(final String text) {
        if (text == null) {
            return "";
        }
        final String plain = MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("");
        // Locale.ROOT keeps lower-casing independent of the default locale, for example the
        // Turkish dotted i.
        return plain.toLowerCase(Locale.ROOT).trim();
    }

    /** Whether the query is empty after normalising. */
    public static boolean isBlank(final String query) {
        return normalise(query).isEmpty();
    }

    /**
     * Whether every word of the query is contained in at least one of the
     * fields. An empty query matches nothing.
     */
    public static boolean matches(final String query, final String... fields) {
        final String q = normalise(query);
        if (q.isEmpty()) {
            return false;
        }
        final String[] normalised = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            normalised[i] = normalise(fields[i]);
        }
        // q is trimmed, so the split yields no empty first word.
        for (final String word : q.split("\\s+")) {
            boolean found = false;
            for (final String field : normalised) {
                // Each word is checked on its own, so different words may match different fields.
                if (field.contains(word)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** Ranks so a stable sort puts prefix matches first: 0 prefix, 1 contains, 2 neither. */
    public static int rank(final String query, final String name) {
        final String q = normalise(query);
        final String n = normalise(name);
        // The query is compared whole, not word by word. An empty query ranks every name 0.
        if (n.startsWith(q)) {
            return 0;
        }
        return n.contains(q) ? 1 : 2;
    }
}
