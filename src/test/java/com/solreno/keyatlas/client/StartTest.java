/*
 * Launches the game's main class in a child JVM that uses this JVM's java binary and classpath,
 * sends it text commands on standard input, and compares the screen and error lines it prints. The
 * keyboard.layout property points InputConstants at a German file of printed key names, so the
 * automatic keyboard language is expected to come out as German.
 */
package com.solreno.keyatlas.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game started as the README starts it, on a system that names its keys like a German keyboard. */
class StartTest {

    @Test
    void automaticKeyboardLanguageFollowsTheSystemsKeyNames(@TempDir Path dir) throws IOException, InterruptedException {
        // Each line is code=character over HID codes; 28 and 29, the US Y and Z keys, print z and
        // y here, as on a German board.
        Files.writeString(dir.resolve("de.txt"), "28=z\n29=y\n45=ß\n46=´\n47=ü\n48=+\n49=#\n51=ö\n52=ä\n53=^\n56=-\n100=<\n");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(a -> a.startsWith("-javaagent:") || a.startsWith("-Djava.awt")).toList());
        command.addAll(List.of("-Dkeyboard.layout=" + dir.resolve("de.txt"), "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main"));
        Process game = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        game.getOutputStream().write("open keybinds\nclick Keyboard: Auto (German)\nclick change:key.jump\n"
                .getBytes());
        game.getOutputStream().close();
        // Only screen and error lines are kept, so other log output from the game cannot break the
        // comparison below.
        List<String> out = new String(game.getInputStream().readAllBytes()).lines()
                .filter(l -> l.startsWith("screen: com") || l.startsWith("error")).toList();
        assertEquals(0, game.waitFor());
        assertEquals(List.of("screen: com.solreno.keyatlas.client.KeyAtlasScreen",
                "error: click change:key.jump: nothing to click named change:key.jump"), out);
    }
}
