// Stand-in for Minecraft's Language: English text from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    private Language() {
        try {
            // Only en_us files found on the class path are read, so the chosen language never
            // changes the text, unlike Minecraft, which loads the selected language over English
            // through its resource manager.
            for (URL root : Collections.list(ClassLoader.getSystemClassLoader().getResources("assets"))) {
                for (URL file : langFiles(root)) {
                    try (Reader in = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                        Map<?, ?> entries = new Gson().fromJson(in, Map.class);
                        entries.forEach((k, v) -> table.put((String) k, (String) v));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<URL> langFiles(URL assets) throws IOException {
        List<URL> out = new ArrayList<>();
        String suffix = "/lang/en_us.json";
        if (assets.getProtocol().equals("jar")) {
            JarURLConnection jar = (JarURLConnection) assets.openConnection();
            for (var entry : Collections.list(jar.getJarFile().entries())) {
                String name = entry.getName();
                if (name.startsWith("assets/") && name.endsWith(suffix) && name.split("/").length == 4) {
                    String base = assets.toString();
                    out.add(new URL(base.substring(0, base.length() - "assets".length()) + name));
                }
            }
            return out;
        }
        try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
            for (Path namespace : namespaces.toList()) {
                Path file = namespace.resolve("lang/en_us.json");
                if (Files.isRegularFile(file)) out.add(file.toUri().toURL());
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return out;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    /** The text for the key, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    /** The text for the key with its %s arguments filled in. */
    public String format(String key, Object... args) {
        String text = getOrDefault(key);
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return text;
        }
    }
}
