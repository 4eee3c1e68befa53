// Stand-in for Minecraft's client: the game directory, options, window, open screen, font and clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModLoader;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public @Nullable Screen screen;
    private final Window window;

    /** Makes the game: the mods are loaded before the options are read, so their mappings are restored too. */
    public Minecraft(File gameDirectory, int width, int height, int guiScale) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height, guiScale);
        this.options = new Options(this, gameDirectory);
        ModLoader.loadMods();
        options.load();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The old screen is removed, then the new one is added and laid out for the window. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
