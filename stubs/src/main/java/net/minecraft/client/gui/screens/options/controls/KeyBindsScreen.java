// Stand-in for Minecraft's KeyBindsScreen: the vanilla list of key mappings by category, as many rows as fit.
package net.minecraft.client.gui.screens.options.controls;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends OptionsSubScreen {
    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("controls.keybinds.title"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        KeyMapping[] sorted = options.keyMappings.clone();
        Arrays.sort(sorted);
        KeyMapping.Category category = null;
        int y = 30;
        // Keys that do not fit above the bottom margin are never drawn here, and the rows cannot
        // be clicked, where Minecraft puts every key in a scrollable list whose entries can be
        // clicked to rebind them.
        for (int i = 0; i < sorted.length && y + 12 <= height - 32; y += 12) {
            KeyMapping m = sorted[i];
            if (!m.getCategory().equals(category)) {
                category = m.getCategory();
                g.centeredText(font, category.label().getString(), width / 2, y + 2, 0xFFFFFFFF);
                continue;
            }
            String name = Component.translatable(m.getName()).getString();
            g.text(font, name, width / 2 - 10 - font.width(name), y + 2, 0xFFFFFFFF, true);
            g.fill(width / 2, y, width / 2 + 110, y + 11, 0xFF3A3D44);
            g.text(font, m.getTranslatedKeyMessage(), width / 2 + 4, y + 2, 0xFFFFFFFF, true);
            i++;
        }
    }
}
