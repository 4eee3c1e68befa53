// Stand-in for Minecraft's Font: text metrics from a plain AWT sans-serif font, the one GuiGraphicsExtractor paints with.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** 10 points: capitals about 7 GUI pixels tall, as in the game's font. */
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 10);
    /** Fractional metrics, so a width scales exactly with the GUI scale and the pose. */
    static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    public final int lineHeight = 9;

    public int width(String text) {
        return text.isEmpty() ? 0 : (int) Math.ceil(AWT.getStringBounds(text, FRC).getWidth());
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest prefix no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (width(text.substring(0, next)) > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }

    /** Word-wrapped lines no wider than maxWidth (a longer word is cut), each with the component's style. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(line);
                line = word;
                while (width(line) > maxWidth) {
                    String cut = plainSubstrByWidth(line, maxWidth);
                    if (cut.isEmpty()) cut = line.substring(0, line.offsetByCodePoints(0, 1));
                    lines.add(cut);
                    line = line.substring(cut.length());
                }
            }
            lines.add(line);
        }
        return lines.stream().map(l -> new FormattedCharSequence(l, text.getStyle())).toList();
    }
}
