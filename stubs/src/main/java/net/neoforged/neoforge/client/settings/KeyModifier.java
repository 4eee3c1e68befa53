// Stand-in for NeoForge's chord modifiers.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public enum KeyModifier {
    CONTROL("Ctrl", 224, 228),
    SHIFT("Shift", 225, 229),
    ALT("Alt", 226, 230),
    NONE("", -1, -1);

    private final String label;
    private final int left;
    private final int right;

    KeyModifier(String label, int left, int right) {
        this.label = label;
        this.left = left;
        this.right = right;
    }

    public boolean matches(InputConstants.Key key) {
        return key.getType() == InputConstants.Type.KEYBOARD && (key.getValue() == left || key.getValue() == right);
    }

    public static boolean isKeyCodeModifier(InputConstants.Key key) {
        return getKeyModifier(key) != NONE;
    }

    /** The modifier a key is, or NONE. */
    public static KeyModifier getKeyModifier(InputConstants.Key key) {
        for (KeyModifier modifier : values()) {
            if (modifier.matches(key)) return modifier;
        }
        return NONE;
    }

    /** The modifier of this name, or NONE for an unknown one. */
    public static KeyModifier valueFromString(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }

    /** The key's name with this modifier before it, like "Ctrl + K". */
    public Component getCombinedName(InputConstants.Key key, Supplier<Component> keyName) {
        return this == NONE ? keyName.get() : Component.literal(label + " + " + keyName.get().getString());
    }
}
