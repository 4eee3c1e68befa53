// Stand-in for Minecraft's Main: starts the game on the Controls screen and plays a player's input from standard input, a command a line.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.ControlsScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public final class Main {
    private final Minecraft mc;
    private int mouseX;
    private int mouseY;
    private BufferedImage frame;
    private Screen shown;

    /** Makes the game in a game directory and shows the Controls screen. */
    public Main(File gameDirectory) {
        mc = new Minecraft(gameDirectory, 1280, 720, 2);
        // The game starts on the Controls screen here, where Minecraft opens its title screen.
        mc.setScreen(new ControlsScreen(null, mc.options));
        frame();
    }

    public static void main(String[] args) throws IOException {
        // Any arguments are ignored and the game directory is always the working directory, unlike
        // Minecraft's Main, which reads options such as the game directory from its arguments.
        Main game = new Main(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                game.run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + line.strip() + ": " + e.getMessage());
                game.frame();
            }
        }
        game.quit();
        System.exit(0);
    }

    /** Runs one command line, then draws a frame. */
    public void run(String line) {
        String[] parts = line.strip().split(" ", 2);
        if (parts[0].isEmpty()) return;
        run(parts[0], parts.length > 1 ? parts[1] : "");
        frame();
    }

    /** Leaving closes the open screens in turn, so their options are saved. */
    public void quit() {
        for (Screen s = mc.screen; s != null; s = mc.screen) {
            s.onClose();
            if (mc.screen == s) break;
        }
        frame();
    }

    /** One frame of the game loop, and a line whenever the screen has changed. */
    private void frame() {
        Screen screen = mc.screen;
        if (screen != shown) System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getName()));
        shown = screen;
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc);
        if (screen != null) screen.extractRenderState(g, mouseX, mouseY, 0);
        frame = g.finish();
    }

    private void run(String command, String arg) {
        Screen screen = mc.screen;
        String[] a = arg.split(" ");
        switch (command) {
            case "open" -> {
                if (!arg.equals("keybinds")) throw new IllegalArgumentException("unknown screen");
                mc.setScreen(new KeyBindsScreen(screen, mc.options));
            }
            case "key" -> {
                key(arg, true);
                key(arg, false);
            }
            case "hold" -> key(arg, true);
            case "release" -> key(arg, false);
            case "type" -> arg.codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, modifiers())));
            case "move" -> {
                mouseX = (int) Double.parseDouble(a[0]);
                mouseY = (int) Double.parseDouble(a[1]);
            }
            case "click" -> {
                if (!a[0].matches("-?[\\d.]+")) {
                    int[] at = find(arg);
                    click(at[0], at[1], 0);
                } else {
                    click((int) Double.parseDouble(a[0]), (int) Double.parseDouble(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 0);
                }
            }
            case "scroll" -> {
                mouseX = (int) Double.parseDouble(a[0]);
                mouseY = (int) Double.parseDouble(a[1]);
                screen().mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[2]));
            }
            case "clipboard" -> {
                if (arg.isEmpty()) System.out.println("clipboard: " + mc.keyboardHandler.getClipboard());
                else mc.keyboardHandler.setClipboard(arg);
            }
            case "shot" -> {
                try {
                    ImageIO.write(frame, "png", new File(arg));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e.toString());
                }
            }
            default -> throw new IllegalArgumentException("unknown command");
        }
    }

    private Screen screen() {
        Screen screen = mc.screen;
        if (screen == null) throw new IllegalStateException("no screen open");
        return screen;
    }

    /** The modifier bits of the held keys. */
    private int modifiers() {
        int bits = 0;
        for (int i = 0; i < 3; i++) {
            if (mc.getWindow().isKeyDown(224 + i) || mc.getWindow().isKeyDown(228 + i)) bits |= new int[]{KeyEvent.CONTROL, KeyEvent.SHIFT, KeyEvent.ALT}[i];
        }
        return bits;
    }

    /** A key going down or up; a printing key going down without Ctrl also types its character. */
    private void key(String name, boolean down) {
        InputConstants.Key key = InputConstants.getKey(name);
        if (key.getType() != InputConstants.Type.KEYBOARD || key.equals(InputConstants.UNKNOWN)) {
            throw new IllegalArgumentException("not a keyboard key");
        }
        mc.getWindow().setKeyDown(key.getValue(), down);
        int mods = modifiers();
        KeyEvent event = new KeyEvent(key.getValue(), 0, mods);
        if (!down) {
            screen().keyReleased(event);
            return;
        }
        screen().keyPressed(event);
        String typed = key.getValue() == 44 ? " " : key.getDisplayName().getString();
        if ((mods & KeyEvent.CONTROL) == 0 && typed.codePointCount(0, typed.length()) == 1 && mc.screen != null) {
            typed = (mods & KeyEvent.SHIFT) != 0 ? typed.toUpperCase(Locale.ROOT) : typed.toLowerCase(Locale.ROOT);
            // The typed character is made from the key's display name, upper-cased with Shift,
            // where Minecraft takes characters from the window's own character events, so keyboard
            // layout and other modifiers decide them there.
            mc.screen.charTyped(new CharacterEvent(typed.codePointAt(0), mods));
        }
    }

    private void click(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button, modifiers());
        // Every click goes to the screen as a single click, where Minecraft's mouse handling
        // passes true for a second click that comes soon after the first.
        screen().mouseClicked(event, false);
        screen().mouseReleased(event);
    }

    /** A widget by its label, else a mini-button id or a key the screen can place. */
    private int[] find(String name) {
        Screen screen = screen();
        for (AbstractWidget w : screen.children()) {
            if (w.getMessage().getString().equals(name)) return new int[]{w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2};
        }
        try {
            Object at = name.startsWith("key.")
                    ? screen.getClass().getMethod("centreOfInput", InputConstants.Key.class).invoke(screen, InputConstants.getKey(name))
                    : screen.getClass().getMethod("centreOfButton", String.class).invoke(screen, name);
            if (at != null) return (int[]) at;
        } catch (ReflectiveOperationException e) {
            // The screen places no such thing.
        }
        throw new IllegalArgumentException("nothing to click named " + name);
    }
}
