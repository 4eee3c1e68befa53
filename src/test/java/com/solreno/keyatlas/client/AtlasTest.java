package com.solreno.keyatlas.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mojang.blaze3d.platform.InputConstants;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A fresh game with default bindings in a temporary game directory, driven as a player drives it. */
abstract class AtlasTest {
    @TempDir
    Path dir;
    Main game;

    @BeforeEach
    void startGame() {
        game = new Main(dir.toFile());
    }

    /** Runs each command line through the game's driver; each draws a frame. */
    void run(String... lines) {
        for (String line : lines) game.run(line);
    }

    Screen screen() {
        return Minecraft.getInstance().screen;
    }

    KeyAtlasScreen open() {
        run("open keybinds");
        return assertInstanceOf(KeyAtlasScreen.class, screen());
    }

    KeyAtlasScreen atlas() {
        return assertInstanceOf(KeyAtlasScreen.class, screen());
    }

    /** Clicks the centre a screen's lookup gave. */
    void click(int[] at) {
        run("click " + at[0] + " " + at[1]);
    }

    /** The last frame drawn, as the shot command saves it. */
    BufferedImage frame() throws IOException {
        Path shot = dir.resolve("frame.png");
        run("shot " + shot);
        return ImageIO.read(shot.toFile());
    }

    void chord(String modifier, String key) {
        run("hold key.keyboard." + modifier, "key key.keyboard." + key, "release key.keyboard." + modifier);
    }

    static InputConstants.Key key(String name) {
        return InputConstants.getKey(name.startsWith("key.") ? name : "key.keyboard." + name);
    }

    static KeyMapping mapping(String name) {
        return Arrays.stream(Minecraft.getInstance().options.keyMappings)
                .filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
    }

    /** The key a mapping is bound to, by its short name, as "k" or "mouse.5". */
    static String boundTo(String name) {
        return Bindings.keyOf(mapping(name)).getName().replaceFirst("key\\.(keyboard\\.)?", "");
    }

    String file(String name) {
        try {
            Path path = dir.resolve(name);
            return Files.exists(path) ? Files.readString(path) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
