// Stand-in for Minecraft's GuiGraphicsExtractor: paints one frame straight into an image, GUI coordinates times the GUI scale.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Unlike the game's class, which records draws and renders them later, each call here paints into
 * the image at once, so draw order alone decides what ends up on top.
 */
public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D g;
    private final int scale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private @Nullable List<FormattedCharSequence> tooltip;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsExtractor(Minecraft minecraft) {
        this(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight(), minecraft.getWindow().getGuiScale());
    }

    /** A frame of the window's pixel size, over a dark backdrop standing in for the world. */
    public GuiGraphicsExtractor(int width, int height, int guiScale) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        scale = guiScale;
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setColor(new Color(0xFF1B1E24, true));
        g.fillRect(0, 0, width, height);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Later draws go on top; painting at once already does that. */
    public void nextStratum() {
    }

    private void apply() {
        g.setTransform(AffineTransform.getScaleInstance(scale, scale));
        g.transform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        apply();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void outline(int x, int y, int w, int h, int argb) {
        fill(x, y, x + w, y + 1, argb);
        fill(x, y + h - 1, x + w, y + h, argb);
        fill(x, y + 1, x + 1, y + h - 1, argb);
        fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        text(text, Style.EMPTY, x, y, argb, shadow);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(text.getString(), text.getStyle(), x, y, argb, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        text(text.text(), text.style(), x, y, argb, shadow);
    }

    public void centeredText(Font font, String text, int centreX, int y, int argb) {
        text(font, text, centreX - font.width(text) / 2, y, argb, true);
    }

    /** The style's colour replaces the colour's RGB; a fully transparent colour draws nothing, as in the game. */
    private void text(String text, Style style, int x, int y, int argb, boolean shadow) {
        if (text.isEmpty() || argb >>> 24 == 0) return;
        if (style.color() != null) argb = argb & 0xFF000000 | style.color();
        apply();
        g.setFont(style.italic() ? Font.AWT.deriveFont(java.awt.Font.ITALIC) : Font.AWT);
        if (shadow) {
            g.setColor(new Color(argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2, true));
            g.drawString(text, x + 1, y + 8.3F);
        }
        g.setColor(new Color(argb, true));
        g.drawString(text, x, y + 7.3F);
    }

    /** Clips later draws to the rectangle, placed through the pose. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        g.setTransform(new AffineTransform());
        // The game keeps a stack of scissor areas, each new one cut to the one below, and
        // disabling one brings back the previous; here each call replaces the clip outright, and
        // disableScissor removes all clipping.
        g.setClip(new Rectangle(Math.round(Math.min(a.x, b.x) * scale), Math.round(Math.min(a.y, b.y) * scale),
                Math.round(Math.abs(b.x - a.x) * scale), Math.round(Math.abs(b.y - a.y) * scale)));
    }

    public void disableScissor() {
        g.setClip(null);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltip = lines;
        tooltipX = x;
        tooltipY = y;
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        setTooltipForNextFrame(font, lines.stream().map(c -> new FormattedCharSequence(c.getString(), c.getStyle())).toList(), x, y);
    }

    /** Paints the tooltip on top, beside the pointer and kept on screen, and hands back the frame. */
    public BufferedImage finish() {
        if (tooltip != null && !tooltip.isEmpty()) {
            Font font = Minecraft.getInstance().font;
            g.setClip(null);
            pose.identity();
            int w = tooltip.stream().mapToInt(font::width).max().orElse(0);
            int h = tooltip.size() * 10 - 2;
            int guiW = image.getWidth() / scale;
            int guiH = image.getHeight() / scale;
            int x = tooltipX + 12 + w + 4 > guiW ? Math.max(4, tooltipX - 16 - w) : tooltipX + 12;
            int y = Math.max(4, Math.min(tooltipY - 12, guiH - h - 4));
            fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
            outline(x - 3, y - 3, w + 6, h + 6, 0xFF3C1A78);
            for (int i = 0; i < tooltip.size(); i++) text(font, tooltip.get(i), x, y + i * 10, 0xFFFFFFFF, true);
            tooltip = null;
        }
        g.dispose();
        return image;
    }
}
