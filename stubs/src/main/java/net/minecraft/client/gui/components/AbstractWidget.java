// Stand-in for Minecraft's AbstractWidget: bounds, message, focus and tooltip of a button or text box.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class AbstractWidget {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;
    private boolean focused;
    private @Nullable Tooltip tooltip;
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Only an active widget counts as under the pointer. */
    public boolean isMouseOver(double mx, double my) {
        return active && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** A left click on the widget. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The game also plays the button click sound on a click, and also checks a visibility flag
        // when deciding whether the pointer is over the widget; this stub does neither.
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        onClick(event);
        return true;
    }

    protected void onClick(MouseButtonEvent event) {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    /** Paints the widget; hovered, it shows its tooltip. */
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        boolean hovered = mx >= x && my >= y && mx < x + width && my < y + height;
        extractWidgetRenderState(g, hovered && active);
        Minecraft mc = Minecraft.getInstance();
        if (hovered && tooltip != null) g.setTooltipForNextFrame(mc.font, mc.font.split(tooltip.message(), 170), mx, my);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, boolean hovered);
}
