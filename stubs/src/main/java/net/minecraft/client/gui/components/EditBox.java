// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, a hint and a length limit.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * A click here only focuses the box, through the screen; the game's box also moves the cursor to
 * the clicked character.
 */
public class EditBox extends AbstractWidget {
    public static final Style SEARCH_HINT_STYLE = Style.EMPTY.applyFormat(ChatFormatting.GRAY).withItalic(true);
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;

    /** Takes over the value of the box it replaces, if any. */
    public EditBox(Font font, int x, int y, int width, int height, @Nullable EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) setValue(previous.getValue());
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String kept = text.length() > maxLength ? text.substring(0, maxLength) : text;
        change(kept, kept.length());
    }

    private void change(String text, int newCursor) {
        value = text;
        cursor = newCursor;
        if (responder != null) responder.accept(value);
    }

    /** Typed characters go in at the cursor, as many as the length limit leaves room for. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        int c = event.codepoint();
        if (!isFocused()) return false;
        if (c < 32 || c == 127 || c == 0xA7) return true;
        String typed = event.codepointAsString();
        if (value.length() + typed.length() <= maxLength) {
            change(value.substring(0, cursor) + typed + value.substring(cursor), cursor + typed.length());
        }
        return true;
    }

    /** Backspace, Delete, the arrows, Home and End. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused()) return false;
        switch (event.key()) {
            case 42 -> {
                if (cursor > 0) {
                    int from = value.offsetByCodePoints(cursor, -1);
                    change(value.substring(0, from) + value.substring(cursor), from);
                }
            }
            case 76 -> {
                if (cursor < value.length()) change(value.substring(0, cursor) + value.substring(value.offsetByCodePoints(cursor, 1)), cursor);
            }
            case 80 -> cursor = cursor > 0 ? value.offsetByCodePoints(cursor, -1) : 0;
            case 79 -> cursor = cursor < value.length() ? value.offsetByCodePoints(cursor, 1) : cursor;
            case 74 -> cursor = 0;
            case 77 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, boolean hovered) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        g.fill(x, y, x + w, y + h, 0xFF000000);
        g.outline(x, y, w, h, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int inner = w - 8;
        int tx = x + 4;
        int ty = y + (h - 8) / 2;
        // Scrolled so the cursor stays in view.
        int start = 0;
        while (font.width(value.substring(start, cursor)) > inner) start = value.offsetByCodePoints(start, 1);
        String shown = font.plainSubstrByWidth(value.substring(start), inner);
        if (value.isEmpty() && hint != null) {
            g.text(font, new FormattedCharSequence(font.plainSubstrByWidth(hint.getString(), inner), hint.getStyle()), tx, ty, 0xFF707070, true);
        }
        g.text(font, shown, tx, ty, 0xFFE0E0E0, true);
        if (isFocused()) {
            int cx = tx + font.width(value.substring(start, cursor));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
