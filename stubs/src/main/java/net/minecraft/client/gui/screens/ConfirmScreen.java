// Stand-in for Minecraft's ConfirmScreen: a question with Yes and No, answered through a callback.
package net.minecraft.client.gui.screens;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void init() {
        lines = font.split(message, width - 50);
        int y = Math.max(height / 6 + 96, 90 + lines.size() * 9 + 12);
        addRenderableWidget(Button.builder(CommonComponents.GUI_YES, b -> callback.accept(true)).bounds(width / 2 - 155, y, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_NO, b -> callback.accept(false)).bounds(width / 2 + 5, y, 150, 20).build());
    }

    /** The title and the message, as read out to a player. */
    public Component getNarrationMessage() {
        return Component.literal(title.getString() + " " + message.getString());
    }

    /** Escape answers No. */
    @Override
    public void onClose() {
        callback.accept(false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(font, title.getString(), width / 2, 70, 0xFFFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            g.text(font, lines.get(i), (width - font.width(lines.get(i))) / 2, 90 + i * 9, 0xFFFFFFFF, true);
        }
    }
}
