// Stand-in for Minecraft's Options: the vanilla key mappings, saved to and read from options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping.Category;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class Options {
    private static final InputConstants.Type KEY = InputConstants.Type.KEYBOARD;
    private static final InputConstants.Type MOUSE = InputConstants.Type.MOUSE;

    /**
     * Default codes are HID codes (W is 26, space is 44), whereas the game's Options uses GLFW
     * codes for the same keys.
     */
    public final KeyMapping keyUp = inGame("key.forward", 26, Category.MOVEMENT);
    public final KeyMapping keyLeft = inGame("key.left", 4, Category.MOVEMENT);
    public final KeyMapping keyDown = inGame("key.back", 22, Category.MOVEMENT);
    public final KeyMapping keyRight = inGame("key.right", 7, Category.MOVEMENT);
    public final KeyMapping keyJump = inGame("key.jump", 44, Category.MOVEMENT);
    public final KeyMapping keyShift = inGame("key.sneak", 225, Category.MOVEMENT);
    public final KeyMapping keySprint = inGame("key.sprint", 224, Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", KEY, 8, Category.INVENTORY);
    public final KeyMapping keySwapOffhand = inGame("key.swapOffhand", 9, Category.INVENTORY);
    public final KeyMapping keyDrop = inGame("key.drop", 20, Category.INVENTORY);
    public final KeyMapping keyUse = inGame("key.use", MOUSE, 1, Category.GAMEPLAY);
    public final KeyMapping keyAttack = inGame("key.attack", MOUSE, 0, Category.GAMEPLAY);
    public final KeyMapping keyPickItem = inGame("key.pickItem", MOUSE, 2, Category.GAMEPLAY);
    public final KeyMapping keyChat = inGame("key.chat", 23, Category.MULTIPLAYER);
    public final KeyMapping keyPlayerList = inGame("key.playerlist", 43, Category.MULTIPLAYER);
    public final KeyMapping keyCommand = inGame("key.command", 56, Category.MULTIPLAYER);
    public final KeyMapping keySocialInteractions = inGame("key.socialInteractions", 19, Category.MULTIPLAYER);
    public final KeyMapping keyScreenshot = new KeyMapping("key.screenshot", KEY, 59, Category.MISC);
    public final KeyMapping keyTogglePerspective = inGame("key.togglePerspective", 62, Category.MISC);
    public final KeyMapping keySmoothCamera = inGame("key.smoothCamera", -1, Category.MISC);
    public final KeyMapping keyFullscreen = new KeyMapping("key.fullscreen", KEY, 68, Category.MISC);
    public final KeyMapping keySpectatorOutlines = inGame("key.spectatorOutlines", -1, Category.MISC);
    public final KeyMapping keyAdvancements = inGame("key.advancements", 15, Category.MISC);
    public final KeyMapping keySaveHotbarActivator = inGame("key.saveToolbarActivator", 6, Category.CREATIVE);
    public final KeyMapping keyLoadHotbarActivator = inGame("key.loadToolbarActivator", 27, Category.CREATIVE);
    public final KeyMapping keyDebugOverlay = new KeyMapping("key.debug.overlay", KEY, 60, Category.DEBUG);
    public final KeyMapping keyDebugModifier = new KeyMapping("key.debug.modifier", KEY, 60, Category.DEBUG);
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    /** Not final, as NeoForge makes it, so mods can add their mappings. */
    public KeyMapping[] keyMappings;
    private final File file;

    public Options(Minecraft minecraft, File gameDirectory) {
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = inGame("key.hotbar." + (i + 1), 30 + i, Category.INVENTORY);
        }
        List<KeyMapping> all = new ArrayList<>(List.of(keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight,
                keyJump, keyShift, keySprint, keyDrop, keyInventory, keyChat, keyPlayerList, keyPickItem,
                keyCommand, keySocialInteractions, keyScreenshot, keyTogglePerspective, keySmoothCamera,
                keyFullscreen, keySpectatorOutlines, keySwapOffhand, keySaveHotbarActivator,
                keyLoadHotbarActivator, keyAdvancements, keyDebugOverlay, keyDebugModifier));
        all.addAll(List.of(keyHotbarSlots));
        // Debug shortcuts, live only with the debug modifier held, on keys normal actions also use.
        for (String shortcut : List.of("reloadChunk 4", "showHitboxes 5", "clearChat 7", "copyLocation 6",
                "showChunkBorders 10", "advancedTooltips 11")) {
            String[] p = shortcut.split(" ");
            all.add(new KeyMapping("key.debug." + p[0], KEY, Integer.parseInt(p[1]), Category.DEBUG));
        }
        keyMappings = all.toArray(KeyMapping[]::new);
        file = new File(gameDirectory, "options.txt");
    }

    private static KeyMapping inGame(String name, int code, Category category) {
        return inGame(name, KEY, code, category);
    }

    private static KeyMapping inGame(String name, InputConstants.Type type, int code, Category category) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, KeyModifier.NONE, type, code, category);
    }

    /** Reads the bindings back from options.txt, when there is one. */
    public void load() {
        if (!file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                if (!line.startsWith("key_")) continue;
                String[] parts = line.substring(4).split(":");
                if (parts.length < 2) continue;
                for (KeyMapping mapping : keyMappings) {
                    if (!mapping.getName().equals(parts[0])) continue;
                    try {
                        mapping.setKeyModifierAndCode(parts.length > 2 ? KeyModifier.valueFromString(parts[2])
                                : KeyModifier.NONE, InputConstants.getKey(parts[1]));
                    } catch (IllegalArgumentException e) {
                        // An unknown key name keeps the default, as the game does.
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        KeyMapping.resetMapping();
    }

    /** Writes every binding to options.txt: key_<name>:<key name>[:<MODIFIER>]. */
    public void save() {
        // Only key lines are written, so the file holds none of the other settings that the game's
        // options.txt keeps, and load here reads nothing else back.
        StringBuilder out = new StringBuilder();
        for (KeyMapping mapping : keyMappings) {
            out.append("key_").append(mapping.getName()).append(':').append(mapping.saveString()).append('\n');
        }
        try {
            Path path = file.toPath();
            Files.createDirectories(path.getParent());
            Files.writeString(path, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
