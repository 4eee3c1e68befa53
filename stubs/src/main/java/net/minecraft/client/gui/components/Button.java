// Stand-in for Minecraft's Button: a labelled box that runs its action on a left click while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void onClick(MouseButtonEvent event) {
        onPress.onPress(this);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, boolean hovered) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // The game paints buttons from textured sprites; these flat fills only approximate them.
        g.fill(x, y, x + w, y + h, !active ? 0xFF2C2C2C : hovered ? 0xFF7B7F8C : 0xFF5A5D66);
        if (active) g.fill(x + 1, y + 1, x + w - 1, y + 2, hovered ? 0xFFB0B4C0 : 0xFF8C9099);
        g.outline(x, y, w, h, hovered ? 0xFFFFFFFF : 0xFF000000);
        Font font = Minecraft.getInstance().font;
        Component label = getMessage();
        // The game scrolls a label that is too wide for the button back and forth; this stub
        // instead cuts it to the longest prefix that fits.
        if (font.width(label) > w - 6) label = Component.literal(font.plainSubstrByWidth(label.getString(), w - 6)).withStyle(label.getStyle());
        g.text(font, label, x + (w - font.width(label)) / 2, y + (h - 7) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private @Nullable Tooltip tooltip;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(@Nullable Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            Button button = new Button(x, y, width, height, message, onPress);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
