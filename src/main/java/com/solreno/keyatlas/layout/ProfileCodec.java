package com.solreno.keyatlas.layout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The KeyAtlas profile format: a shareable string of assignments.
 *
 * A profile is a list of entries rendered as {@code name=key} or
 * {@code name=key+MODIFIER}, joined by {@code ;} and introduced by
 * {@code keyatlas1;} so the decoder can find it in surrounding text.
 */
public final class ProfileCodec {
    public static final String HEADER = "keyatlas1;";

    /**
     * How much text is accepted at all, checked before any parsing so
     * oversized input is not processed.
     */
    public static final int MAX_TEXT = 200_000;

    /** How many assignments one decoded profile may contain. */
    public static final int MAX_ENTRIES = 4096;

    /**
     * Names exclude = ; + ` and whitespace, the characters decode splits or stops on. Keys allow
     * no '+', so the first '+' always starts the modifier.
     */
    private static final Pattern NAME = Pattern.compile("[^=;+`\\p{javaWhitespace}]{1,200}");
    private static final Pattern KEY = Pattern.compile("[a-z0-9._-]{1,100}");
    private static final Pattern MODIFIER = Pattern.compile("[A-Z_]{1,32}");

    private ProfileCodec() {
    }

    /** One assignment: {@code name=key}, with an optional modifier (may be null). */
    public record Entry(String name, String key, String modifier) {
    }

    /** Whether a name can travel in an export without breaking the format. */
    public static boolean writable(final String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /**
     * Render entries as the shareable string. Entries without a writable name
     * or a valid key are skipped rather than exported half-broken; an invalid
     * modifier is left out.
     */
    public static String encode(final List<Entry> entries) {
        final StringBuilder out = new StringBuilder(HEADER);
        boolean first = true;
        for (final Entry e : entries) {
            // The key must be non-null; Pattern.matcher throws on null.
            if (!writable(e.name()) || !KEY.matcher(e.key()).matches()) {
                continue;
            }
            // The separator goes only between written entries, so skipped entries leave no empty
            // slot. An empty list encodes to HEADER alone.
            if (!first) {
                out.append(';');
            }
            first = false;
            out.append(e.name()).append('=').append(e.key());
            if (e.modifier() != null && MODIFIER.matcher(e.modifier()).matches()) {
                out.append('+').append(e.modifier());
            }
        }
        return out.toString();
    }

    /**
     * Parse a profile out of arbitrary text, or {@code null} when there is no profile
     * in it or the text is too long.
     *
     * The header is searched for rather than required at the start of the
     * input, so a profile survives being pasted along with surrounding text.
     * Entries are read until whitespace or a backquote.
     *
     * Lenient by design: malformed entries are skipped, and a later entry with
     * the same name replaces an earlier one and moves to the end.
     */
    public static List<Entry> decode(final String text) {
        if (text == null || text.length() > MAX_TEXT) {
            return null;
        }
        // Only the first header counts.
        final int start = text.indexOf(HEADER);
        if (start < 0) {
            return null;
        }
        String body = text.substring(start + HEADER.length());
        int end = 0;
        // Stops at whitespace or a backquote, such as a closing code-span mark.
        while (end < body.length()) {
            final char c = body.charAt(end);
            if (Character.isWhitespace(c) || c == '`') {
                break;
            }
            end++;
        }
        body = body.substring(0, end);

        final Map<String, Entry> byName = new LinkedHashMap<>();
        // The -1 limit keeps trailing empty parts; they lack '=' and are skipped.
        for (final String part : body.split(";", -1)) {
            // Once the map holds MAX_ENTRIES names, remaining parts are ignored, even ones that
            // would replace an existing name.
            if (byName.size() >= MAX_ENTRIES) {
                break;
            }
            final int eq = part.indexOf('=');
            // Skips parts with no '=' or an empty name.
            if (eq <= 0) {
                continue;
            }
            final String name = part.substring(0, eq);
            String value = part.substring(eq + 1);
            String modifier = null;
            // An empty modifier ("a=b+") or a second '+' fails MODIFIER and drops the entry.
            final int plus = value.indexOf('+');
            if (plus >= 0) {
                modifier = value.substring(plus + 1);
                value = value.substring(0, plus);
                if (!MODIFIER.matcher(modifier).matches()) {
                    continue;
                }
            }
            if (!NAME.matcher(name).matches() || !KEY.matcher(value).matches()) {
                continue;
            }
            // LinkedHashMap keeps the original position on a re-put; removing first moves the
            // entry to the end.
            byName.remove(name);
            byName.put(name, new Entry(name, value, modifier));
        }
        // Empty, not null, when the header is present but no entry is valid.
        return new ArrayList<>(byName.values());
    }
}
