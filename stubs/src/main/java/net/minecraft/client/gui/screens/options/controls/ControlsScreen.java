// Stand-in for Minecraft's ControlsScreen: the way to the Key Binds screen.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class ControlsScreen extends OptionsSubScreen {
    public ControlsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("controls.title"));
    }

    @Override
    protected void init() {
        // Besides Key Binds, the game's screen has Mouse Settings and control toggles.
        addRenderableWidget(Button.builder(Component.translatable("controls.keybinds"),
                b -> minecraft.setScreen(new KeyBindsScreen(this, options))).bounds(width / 2 - 75, 48, 150, 20).build());
        super.init();
    }
}
