// Stand-in for Minecraft's InputConstants: keyboard keys by USB HID usage code, mouse buttons from 0 (0 left, 1 right, 2 middle).
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {

    /** code, name after "key.keyboard.", and the character the key prints on a US keyboard, if any. */
    private static final String KEYS = """
            40 enter|41 escape|42 backspace|43 tab|44 space|45 minus -|46 equal =|47 left.bracket [
            48 right.bracket ]|49 backslash \\|51 semicolon ;|52 apostrophe '|53 grave.accent `|54 comma ,
            55 period .|56 slash /|57 caps.lock|70 print.screen|71 scroll.lock|72 pause|73 insert|74 home
            75 page.up|76 delete|77 end|78 page.down|79 right|80 left|81 down|82 up|83 num.lock
            84 keypad.divide /|85 keypad.multiply *|86 keypad.subtract -|87 keypad.add +|88 keypad.enter
            98 keypad.0 0|99 keypad.decimal .|100 world.2|101 menu|135 international.1|136 international.2
            137 international.3|138 international.4|139 international.5|144 lang.1|145 lang.2
            224 left.control|225 left.shift|226 left.alt|227 left.win|228 right.control|229 right.shift
            230 right.alt|231 right.win""";

    private static final Map<Integer, String> NAMES = new HashMap<>();
    private static final Map<Integer, String> CHARS = new HashMap<>();
    private static final Map<String, Key> BY_NAME = new ConcurrentHashMap<>();

    static {
        // Keyboard values here are USB HID usage codes (A is 4, space is 44), while the game's
        // InputConstants uses GLFW key codes (A is 65, space is 32), so codes do not carry over
        // between them.
        for (String entry : KEYS.split("[|\\n]")) {
            String[] p = entry.trim().split(" ");
            NAMES.put(Integer.parseInt(p[0]), p[1]);
            if (p.length > 2) CHARS.put(Integer.parseInt(p[0]), p[2]);
        }
        for (int i = 0; i < 26; i++) {
            String letter = String.valueOf((char) ('a' + i));
            NAMES.put(4 + i, letter);
            CHARS.put(4 + i, letter);
        }
        for (int i = 1; i <= 10; i++) {
            String digit = String.valueOf(i % 10);
            NAMES.put(29 + i, digit);
            CHARS.put(29 + i, digit);
            NAMES.put(88 + i, "keypad." + digit);
            CHARS.put(88 + i, digit);
        }
        for (int i = 1; i <= 24; i++) NAMES.put(i <= 12 ? 57 + i : 91 + i, "f" + i);
        // The system's own key names follow another keyboard when keyboard.layout names a file
        // of code=character lines.
        String layout = System.getProperty("keyboard.layout");
        if (layout != null) {
            try {
                for (String line : Files.readAllLines(Path.of(layout))) {
                    int eq = line.indexOf('=');
                    if (eq > 0) CHARS.put(Integer.parseInt(line.substring(0, eq).trim()), line.substring(eq + 1));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() {
    }

    public enum Type {
        KEYBOARD, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** One instance per type and value. */
        public synchronized Key getOrCreate(int value) {
            Key key = keys.get(value);
            if (key == null) {
                key = new Key(this, value);
                keys.put(value, key);
            }
            return key;
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
            if (type == Type.MOUSE) {
                name = "key.mouse." + switch (value) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> value + 1;
                };
            } else {
                name = "key.keyboard." + NAMES.getOrDefault(value, "unknown");
            }
            if (type == Type.MOUSE || NAMES.containsKey(value)) BY_NAME.put(name, this);
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The system's name of the key: the character it prints, else a translated name. */
        public Component getDisplayName() {
            String printed = type == Type.KEYBOARD ? CHARS.get(value) : null;
            if (printed != null) return Component.literal(printed.toUpperCase(Locale.ROOT));
            if (type == Type.MOUSE && value > 2) return Component.translatable("key.mouse", value + 1);
            if (name.matches("key\\.keyboard\\.f\\d+")) return Component.literal(name.substring(13).toUpperCase(Locale.ROOT));
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static Key getKey(String name) {
        if (name.equals(UNKNOWN.getName())) return UNKNOWN;
        if (!BY_NAME.containsKey(name)) {
            NAMES.keySet().forEach(Type.KEYBOARD::getOrCreate);
            if (name.startsWith("key.mouse.")) {
                String button = name.substring(10);
                Type.MOUSE.getOrCreate(switch (button) {
                    case "left" -> 0;
                    case "right" -> 1;
                    case "middle" -> 2;
                    default -> button.matches("\\d{1,2}") ? Integer.parseInt(button) - 1 : -1;
                });
            }
        }
        Key key = BY_NAME.get(name);
        if (key == null) throw new IllegalArgumentException("Unknown key name: " + name);
        return key;
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYBOARD.getOrCreate(event.key());
    }

    /** Whether the game window holds the key down. */
    public static boolean isKeyDown(int key) {
        return Minecraft.getInstance().getWindow().isKeyDown(key);
    }
}
