/*
 * Gives each national or software keyboard a table of printed key labels keyed by scancode, plus
 * the KeyShape it is drawn on. Each constant builds its table at class initialisation through
 * table(), which splits four space-separated row strings against KeyboardLayout's row scancode
 * arrays and then adds loose scancode/label pairs. A row whose label count does not match its
 * scancodes throws, which fails initialisation of the whole enum. autoLabel decides what a key
 * shows, detect scores every language against a system key-name lookup, and byId finds a language
 * by its short id.
 */
package com.solreno.keyatlas.layout;

import static com.solreno.keyatlas.layout.KeyboardLayout.BACKSLASH;
import static com.solreno.keyatlas.layout.KeyboardLayout.INTERNATIONAL1;
import static com.solreno.keyatlas.layout.KeyboardLayout.INTERNATIONAL2;
import static com.solreno.keyatlas.layout.KeyboardLayout.INTERNATIONAL3;
import static com.solreno.keyatlas.layout.KeyboardLayout.INTERNATIONAL4;
import static com.solreno.keyatlas.layout.KeyboardLayout.INTERNATIONAL5;
import static com.solreno.keyatlas.layout.KeyboardLayout.LANG1;
import static com.solreno.keyatlas.layout.KeyboardLayout.LANG2;
import static com.solreno.keyatlas.layout.KeyboardLayout.NON_US_BACKSLASH;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * A national keyboard's printed characters, by scancode, together with the physical
 * {@link KeyShape} it is drawn on.
 */
public enum KeyboardLanguage {
    /**
     * The US rows split into 13, 12, 11 and 10 labels, so because put rejects a mismatch, every
     * row string in every constant must split into the same counts; ANSI tables here add only the
     * BACKSLASH pair.
     */
    US("us", KeyShape.ANSI, table(
            "` 1 2 3 4 5 6 7 8 9 0 - =",
            "Q W E R T Y U I O P [ ]",
            "A S D F G H J K L ; '",
            "Z X C V B N M , . /",
            BACKSLASH, "\\"
    )),
    UK("uk", KeyShape.ISO, table(
            "` 1 2 3 4 5 6 7 8 9 0 - =",
            "Q W E R T Y U I O P [ ]",
            "A S D F G H J K L ; '",
            "Z X C V B N M , . /",
            BACKSLASH, "#", NON_US_BACKSLASH, "\\"
    )),
    GERMAN("de", KeyShape.ISO, table(
            "^ 1 2 3 4 5 6 7 8 9 0 \u00df \u00b4",
            "Q W E R T Z U I O P \u00dc +",
            "A S D F G H J K L \u00d6 \u00c4",
            "Y X C V B N M , . -",
            BACKSLASH, "#", NON_US_BACKSLASH, "<"
    )),
    SWISS("ch", KeyShape.ISO, table(
            "\u00a7 1 2 3 4 5 6 7 8 9 0 ' ^",
            "Q W E R T Z U I O P \u00dc \u00a8",
            "A S D F G H J K L \u00d6 \u00c4",
            "Y X C V B N M , . -",
            BACKSLASH, "$", NON_US_BACKSLASH, "<"
    )),
    FRENCH("fr", KeyShape.ISO, table(
            "\u00b2 & \u00e9 \" ' ( - \u00e8 _ \u00e7 \u00e0 ) =",
            "A Z E R T Y U I O P ^ $",
            "Q S D F G H J K L M \u00f9",
            "W X C V B N , ; : !",
            BACKSLASH, "*", NON_US_BACKSLASH, "<"
    )),
    BELGIAN("be", KeyShape.ISO, table(
            "\u00b2 & \u00e9 \" ' ( \u00a7 \u00e8 ! \u00e7 \u00e0 ) -",
            "A Z E R T Y U I O P ^ $",
            "Q S D F G H J K L M \u00f9",
            "W X C V B N , ; : =",
            BACKSLASH, "\u00b5", NON_US_BACKSLASH, "<"
    )),
    SPANISH("es", KeyShape.ISO, table(
            "\u00ba 1 2 3 4 5 6 7 8 9 0 ' \u00a1",
            "Q W E R T Y U I O P ` +",
            "A S D F G H J K L \u00d1 \u00b4",
            "Z X C V B N M , . -",
            BACKSLASH, "\u00c7", NON_US_BACKSLASH, "<"
    )),
    LATIN_AMERICAN("latam", KeyShape.ISO, table(
            "| 1 2 3 4 5 6 7 8 9 0 ' \u00bf",
            "Q W E R T Y U I O P \u00b4 +",
            "A S D F G H J K L \u00d1 {",
            "Z X C V B N M , . -",
            BACKSLASH, "}", NON_US_BACKSLASH, "<"
    )),
    PORTUGUESE("pt", KeyShape.ISO, table(
            "\\ 1 2 3 4 5 6 7 8 9 0 ' \u00ab",
            "Q W E R T Y U I O P + \u00b4",
            "A S D F G H J K L \u00c7 \u00ba",
            "Z X C V B N M , . -",
            BACKSLASH, "~", NON_US_BACKSLASH, "<"
    )),
    /**
     * Adds a third loose pair on INTERNATIONAL1 besides the two ISO ones; these pairs go into the
     * same map as the rows, so a pair on a row scancode would replace that row's label.
     */
    BRAZILIAN("br", KeyShape.ABNT2, table(
            "' 1 2 3 4 5 6 7 8 9 0 - =",
            "Q W E R T Y U I O P \u00b4 [",
            "A S D F G H J K L \u00c7 ~",
            "Z X C V B N M , . ;",
            BACKSLASH, "]", NON_US_BACKSLASH, "\\", INTERNATIONAL1, "/"
    )),
    ITALIAN("it", KeyShape.ISO, table(
            "\\ 1 2 3 4 5 6 7 8 9 0 ' \u00ec",
            "Q W E R T Y U I O P \u00e8 +",
            "A S D F G H J K L \u00f2 \u00e0",
            "Z X C V B N M , . -",
            BACKSLASH, "\u00f9", NON_US_BACKSLASH, "<"
    )),
    NORDIC("se", KeyShape.ISO, table(
            "\u00a7 1 2 3 4 5 6 7 8 9 0 + \u00b4",
            "Q W E R T Y U I O P \u00c5 \u00a8",
            "A S D F G H J K L \u00d6 \u00c4",
            "Z X C V B N M , . -",
            BACKSLASH, "'", NON_US_BACKSLASH, "<"
    )),
    DANISH("dk", KeyShape.ISO, table(
            "\u00bd 1 2 3 4 5 6 7 8 9 0 + \u00b4",
            "Q W E R T Y U I O P \u00c5 \u00a8",
            "A S D F G H J K L \u00c6 \u00d8",
            "Z X C V B N M , . -",
            BACKSLASH, "'", NON_US_BACKSLASH, "<"
    )),
    NORWEGIAN("no", KeyShape.ISO, table(
            "| 1 2 3 4 5 6 7 8 9 0 + \\",
            "Q W E R T Y U I O P \u00c5 \u00a8",
            "A S D F G H J K L \u00d8 \u00c6",
            "Z X C V B N M , . -",
            BACKSLASH, "'", NON_US_BACKSLASH, "<"
    )),
    ICELANDIC("is", KeyShape.ISO, table(
            "\u00b0 1 2 3 4 5 6 7 8 9 0 \u00d6 -",
            "Q W E R T Y U I O P \u00d0 '",
            "A S D F G H J K L \u00c6 \u00b4",
            "Z X C V B N M , . \u00de",
            BACKSLASH, "+", NON_US_BACKSLASH, "<"
    )),
    ESTONIAN("ee", KeyShape.ISO, table(
            "\u02c7 1 2 3 4 5 6 7 8 9 0 + \u00b4",
            "Q W E R T Y U I O P \u00dc \u00d5",
            "A S D F G H J K L \u00d6 \u00c4",
            "Z X C V B N M , . -",
            BACKSLASH, "'", NON_US_BACKSLASH, "<"
    )),
    /**
     * Its table strings equal US, so every scancode matches equally and detect's strict
     * greater-than comparison always keeps US, which is declared first; this constant is only
     * reached through byId.
     */
    POLISH("pl", KeyShape.ANSI, table(
            "` 1 2 3 4 5 6 7 8 9 0 - =",
            "Q W E R T Y U I O P [ ]",
            "A S D F G H J K L ; '",
            "Z X C V B N M , . /",
            BACKSLASH, "\\"
    )),
    CZECH("cz", KeyShape.ISO, table(
            "; + \u011b \u0161 \u010d \u0159 \u017e \u00fd \u00e1 \u00ed \u00e9 = \u00b4",
            "Q W E R T Z U I O P \u00fa )",
            "A S D F G H J K L \u016f \u00a7",
            "Y X C V B N M , . -",
            BACKSLASH, "\u00a8", NON_US_BACKSLASH, "\\"
    )),
    SLOVAK("sk", KeyShape.ISO, table(
            "; + \u013e \u0161 \u010d \u0165 \u017e \u00fd \u00e1 \u00ed \u00e9 = \u00b4",
            "Q W E R T Z U I O P \u00fa \u00e4",
            "A S D F G H J K L \u00f4 \u00a7",
            "Y X C V B N M , . -",
            BACKSLASH, "\u0148", NON_US_BACKSLASH, "&"
    )),
    HUNGARIAN("hu", KeyShape.ISO, table(
            "0 1 2 3 4 5 6 7 8 9 \u00d6 \u00dc \u00d3",
            "Q W E R T Z U I O P \u0150 \u00da",
            "A S D F G H J K L \u00c9 \u00c1",
            "Y X C V B N M , . -",
            BACKSLASH, "\u0170", NON_US_BACKSLASH, "\u00cd"
    )),
    CROATIAN("hr", KeyShape.ISO, table(
            "\u00b8 1 2 3 4 5 6 7 8 9 0 ' +",
            "Q W E R T Z U I O P \u0160 \u0110",
            "A S D F G H J K L \u010c \u0106",
            "Y X C V B N M , . -",
            BACKSLASH, "\u017d", NON_US_BACKSLASH, "<"
    )),
    ROMANIAN("ro", KeyShape.ISO, table(
            "\u201e 1 2 3 4 5 6 7 8 9 0 - =",
            "Q W E R T Y U I O P \u0102 \u00ce",
            "A S D F G H J K L \u0218 \u021a",
            "Z X C V B N M , . /",
            BACKSLASH, "\u00c2", NON_US_BACKSLASH, "\\"
    )),
    TURKISH("tr", KeyShape.ISO, table(
            "\" 1 2 3 4 5 6 7 8 9 0 * -",
            "Q W E R T Y U I O P \u011e \u00dc",
            "A S D F G H J K L \u015e \u0130",
            "Z X C V B N M \u00d6 \u00c7 .",
            BACKSLASH, ",", NON_US_BACKSLASH, "<"
    )),
    GREEK("gr", KeyShape.ISO, table(
            "` 1 2 3 4 5 6 7 8 9 0 - =",
            "; \u03a3 \u0395 \u03a1 \u03a4 \u03a5 \u0398 \u0399 \u039f \u03a0 [ ]",
            "\u0391 \u03a3 \u0394 \u03a6 \u0393 \u0397 \u039e \u039a \u039b \u0384 '",
            "\u0396 \u03a7 \u03a8 \u03a9 \u0392 \u039d \u039c , . /",
            BACKSLASH, "\\", NON_US_BACKSLASH, "<"
    )),
    RUSSIAN("ru", KeyShape.ANSI, table(
            "\u0401 1 2 3 4 5 6 7 8 9 0 - =",
            "\u0419 \u0426 \u0423 \u041a \u0415 \u041d \u0413 \u0428 \u0429 \u0417 \u0425 \u042a",
            "\u0424 \u042b \u0412 \u0410 \u041f \u0420 \u041e \u041b \u0414 \u0416 \u042d",
            "\u042f \u0427 \u0421 \u041c \u0418 \u0422 \u042c \u0411 \u042e .",
            BACKSLASH, "\\"
    )),
    UKRAINIAN("ua", KeyShape.ANSI, table(
            "' 1 2 3 4 5 6 7 8 9 0 - =",
            "\u0419 \u0426 \u0423 \u041a \u0415 \u041d \u0413 \u0428 \u0429 \u0417 \u0425 \u0407",
            "\u0424 \u0406 \u0412 \u0410 \u041f \u0420 \u041e \u041b \u0414 \u0416 \u0404",
            "\u042f \u0427 \u0421 \u041c \u0418 \u0422 \u042c \u0411 \u042e .",
            BACKSLASH, "\u0490"
    )),
    HEBREW("il", KeyShape.ANSI, table(
            "; 1 2 3 4 5 6 7 8 9 0 - =",
            "/ ' \u05e7 \u05e8 \u05d0 \u05d8 \u05d5 \u05df \u05dd \u05e4 ] [",
            "\u05e9 \u05d3 \u05d2 \u05db \u05e2 \u05d9 \u05d7 \u05dc \u05da \u05e3 ,",
            "\u05d6 \u05e1 \u05d1 \u05d4 \u05e0 \u05de \u05e6 \u05ea \u05e5 .",
            BACKSLASH, "\\"
    )),
    ARABIC("ar", KeyShape.ANSI, table(
            "\u0630 1 2 3 4 5 6 7 8 9 0 - =",
            "\u0636 \u0635 \u062b \u0642 \u0641 \u063a \u0639 \u0647 \u062e \u062d \u062c \u062f",
            "\u0634 \u0633 \u064a \u0628 \u0644 \u0627 \u062a \u0646 \u0645 \u0643 \u0637",
            "\u0626 \u0621 \u0624 \u0631 \u0644\u0627 \u0649 \u0629 \u0648 \u0632 \u0638",
            BACKSLASH, "\\"
    )),
    /**
     * The loose pairs mix a literal scancode with named constants, and table treats them alike:
     * each even position is cast to Integer and the following odd position to String.
     */
    JAPANESE("jp", KeyShape.JIS, table(
            "\u534a/\u5168 1 2 3 4 5 6 7 8 9 0 - ^",
            "Q W E R T Y U I O P @ [",
            "A S D F G H J K L ; :",
            "Z X C V B N M , . /",
            BACKSLASH, "]", INTERNATIONAL1, "\\", INTERNATIONAL3, "\u00a5",
            57, "\u82f1\u6570", INTERNATIONAL5, "\u7121\u5909\u63db", INTERNATIONAL4, "\u5909\u63db", INTERNATIONAL2, "\u304b\u306a"
    )),
    KOREAN("kr", KeyShape.KS, table(
            "` 1 2 3 4 5 6 7 8 9 0 - =",
            "Q W E R T Y U I O P [ ]",
            "A S D F G H J K L ; '",
            "Z X C V B N M , . /",
            BACKSLASH, "\\", LANG1, "\ud55c/\uc601", LANG2, "\ud55c\uc790"
    )),
    // Software layouts over the US scancodes, so they keep the ANSI shape.
    DVORAK("dvorak", KeyShape.ANSI, table(
            "` 1 2 3 4 5 6 7 8 9 0 [ ]",
            "' , . P Y F G C R L / =",
            "A O E U I D H T N S -",
            "; Q J K X B M W V Z",
            BACKSLASH, "\\"
    )),
    /**
     * The last constant ends with a semicolon, since the enum body follows.
     */
    COLEMAK("colemak", KeyShape.ANSI, table(
            "` 1 2 3 4 5 6 7 8 9 0 - =",
            "Q W F P G J L U Y ; [ ]",
            "A R S T D H N E I O '",
            "Z X C V B K M , . /",
            BACKSLASH, "\\"
    ));

    /**
     * Short identifier matched exactly by byId.
     */
    private final String id;
    private final KeyShape shape;
    /**
     * Unmodifiable map from table(), so label(), labels() and autoLabel all read the same fixed
     * data.
     */
    private final Map<Integer, String> labels;

    KeyboardLanguage(String id, KeyShape shape, Map<Integer, String> labels) {
        this.id = id;
        this.shape = shape;
        this.labels = labels;
    }

    public String id() {
        return id;
    }

    public KeyShape shape() {
        return shape;
    }

    /**
     * The face a key should show in this language: the printed label when it matches the
     * system name case-insensitively, otherwise the uppercased system name if it is a
     * single character, else the system name unchanged.
     */
    public String autoLabel(int scancode, String system) {
        // Null when this language prints nothing on the scancode, for instance a function key.
        String printed = labels.get(scancode);
        // Uppercasing can change how many characters a string has, so the single-character test
        // below is done on the uppercased text rather than on system. A null system throws here,
        // so callers must pass a name.
        String upper = system.toUpperCase(Locale.ROOT);
        // Locale.ROOT keeps the case mapping fixed whatever the default locale. The match compares
        // a character at a time in both cases, so a system "i" matches a printed dotted capital.
        if (printed != null && printed.equalsIgnoreCase(system)) {
            // The printed label wins with its own case: printed "Q" and system "q" gives "Q".
            return printed;
        }
        // No printed match: system "a" gives "A", while system "f1" uppercases to two code points
        // and comes back as "f1" unchanged.
        return upper.codePointCount(0, upper.length()) == 1 ? upper : system;
    }

    /**
     * Null for scancodes outside this language's table, unlike autoLabel, which always falls back
     * to the system name.
     */
    public String label(int scancode) {
        return labels.get(scancode);
    }

    public Map<Integer, String> labels() {
        return labels;
    }

    /**
     * Linear, case-sensitive scan over the declared constants; an unknown or null id yields null,
     * since equals on a null argument is false.
     */
    public static KeyboardLanguage byId(String id) {
        for (KeyboardLanguage language : values()) {
            if (language.id.equals(id)) return language;
        }
        return null;
    }

    /**
     * Picks the language whose single-character labels agree with the most system key
     * names; on a tie the earlier language wins.
     */
    public static KeyboardLanguage detect(IntFunction<String> systemName) {
        // Starting at -1 means the first language, US, is always taken even when nothing scores,
        // so the result is never null.
        KeyboardLanguage best = US;
        int bestScore = -1;
        for (KeyboardLanguage language : values()) {
            int score = 0;
            // Each language is scored over its own table, so languages with more single-character
            // labels can reach higher scores.
            for (Map.Entry<Integer, String> e : language.labels.entrySet()) {
                String label = e.getValue();
                // Multi-character labels are skipped, since a system name is compared as one
                // string and a label such as a two-word key face would rarely match.
                if (label.codePointCount(0, label.length()) != 1) continue;
                // The lookup may return null for scancodes it has no name for; those simply add
                // nothing to the score.
                String name = systemName.apply(e.getKey());
                if (name != null && name.equalsIgnoreCase(label)) {
                    score++;
                }
            }
            // Strict comparison keeps the earlier language on a tie: if US and UK both score 46,
            // US stays, because values() follows declaration order.
            if (score > bestScore) {
                best = language;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Row strings fill the four KeyboardLayout rows in order, then extra is read as alternating
     * scancode and label.
     */
    private static Map<Integer, String> table(String number, String top, String home,
                                              String bottom, Object... extra) {
        Map<Integer, String> map = new HashMap<>();
        put(map, KeyboardLayout.NUMBER_ROW, number);
        put(map, KeyboardLayout.TOP_ROW, top);
        put(map, KeyboardLayout.HOME_ROW, home);
        put(map, KeyboardLayout.BOTTOM_ROW, bottom);
        // Stepping by two with i + 1 in range silently drops a trailing unpaired element; an
        // element of the wrong type fails the cast with ClassCastException during class
        // initialisation.
        for (int i = 0; i + 1 < extra.length; i += 2) {
            map.put((Integer) extra[i], (String) extra[i + 1]);
        }
        // Wrapped so the table shared by the constant cannot be altered through labels().
        return Collections.unmodifiableMap(map);
    }

    private static void put(Map<Integer, String> map, int[] scancodes, String labels) {
        // Splitting on a single space lets a label hold other characters, such as a slash, but two
        // adjacent spaces would give an empty label and break the count check.
        String[] parts = labels.split(" ");
        // Each row must label every scancode of that row.
        if (parts.length != scancodes.length) {
            // Thrown while the enum initialises, so any malformed row makes every KeyboardLanguage
            // use fail, not just that constant.
            throw new IllegalArgumentException("expected " + scancodes.length
                    + " labels in \"" + labels + "\"");
        }
        for (int i = 0; i < parts.length; i++) {
            // The i-th label goes to the i-th scancode of the row, so the order in each row string
            // must follow the order of the KeyboardLayout array.
            map.put(scancodes[i], parts[i]);
        }
    }
}
