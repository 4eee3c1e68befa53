package com.solreno.keyatlas.client;

import com.solreno.keyatlas.layout.KeyboardLanguage;
import com.solreno.keyatlas.layout.KeyboardLayout;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

import org.jspecify.annotations.Nullable;

/**
 * The screen's remembered choices, kept in {@code config/keyatlas.properties} under the game
 * directory. Loader-agnostic: no loader call in here.
 */
public final class AtlasConfig {

    private static final String LAYOUT = "layout";
    private static final String LANGUAGE = "language";

    private static @Nullable Properties properties;
    private static @Nullable Path loadedFrom;

    private AtlasConfig() {
    }

    /** The chosen layout; a missing file or unknown value gives the full layout. */
    public static KeyboardLayout layout() {
        return KeyboardLayout.byId(properties().getProperty(LAYOUT), KeyboardLayout.FULL);
    }

    /** The chosen keyboard language, or null to follow the detected one. */
    public static @Nullable KeyboardLanguage language() {
        return KeyboardLanguage.byId(properties().getProperty(LANGUAGE));
    }

    public static void setLayout(KeyboardLayout layout) {
        set(LAYOUT, layout.id());
    }

    public static void setLanguage(@Nullable KeyboardLanguage language) {
        set(LANGUAGE, language == null ? null : language.id());
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("keyatlas.properties");
    }

    /** Read when first asked for this game directory. */
    private static Properties properties() {
        Path file = file();
        if (properties == null || !file.equals(loadedFrom)) {
            Properties read = new Properties();
            if (Files.isRegularFile(file)) {
                try (Reader in = Files.newBufferedReader(file)) {
                    read.load(in);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            properties = read;
            loadedFrom = file;
        }
        return properties;
    }

    /** Written on every set; a null value removes the entry. */
    private static void set(String key, @Nullable String value) {
        Properties props = properties();
        if (value == null) props.remove(key);
        else props.setProperty(key, value);
        try {
            Files.createDirectories(loadedFrom.getParent());
            try (Writer out = Files.newBufferedWriter(loadedFrom)) {
                props.store(out, "KeyAtlas");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
