// Stand-in for Minecraft's key event: a key's USB HID code, and the modifier bits held with it.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int SHIFT = 1;
    public static final int CONTROL = 2;
    public static final int ALT = 4;

    public boolean isEscape() {
        return key == 41;
    }

    /** Enter or keypad Enter. */
    public boolean isConfirmation() {
        return key == 40 || key == 88;
    }

    public boolean hasControlDownWithQuirk() {
        return (modifiers & CONTROL) != 0;
    }

    public boolean hasShiftDown() {
        return (modifiers & SHIFT) != 0;
    }

    /** The lower-case character the key types, or its code when it types none. */
    public int shortcutKey() {
        String name = InputConstants.Type.KEYBOARD.getOrCreate(key).getDisplayName().getString();
        return name.codePointCount(0, name.length()) == 1 ? name.toLowerCase(Locale.ROOT).codePointAt(0) : key;
    }
}
