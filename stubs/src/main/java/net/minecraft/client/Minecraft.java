// Stand-in for Minecraft's client: the game directory, options, window, GUI, font and clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.neoforged.fml.ModLoader;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Gui gui;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window;

    /** Makes the game: the mods are loaded before the options are read, so their mappings are restored too. */
    public Minecraft(File gameDirectory, int width, int height, int guiScale) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height, guiScale);
        this.options = new Options(this, gameDirectory);
        this.gui = new Gui(this);
        ModLoader.loadMods();
        options.load();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }
}
