// Stand-in for Minecraft's text Style: a colour and italics.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

public record Style(@Nullable Integer color, boolean italic) {
    public static final Style EMPTY = new Style(null, false);

    public Style applyFormat(ChatFormatting format) {
        // A format without a colour, such as italic, clears the colour here, where Minecraft keeps
        // the colour and sets that format's flag.
        return new Style(format.getColor(), italic);
    }

    public Style withItalic(boolean value) {
        return new Style(color, value);
    }
}
