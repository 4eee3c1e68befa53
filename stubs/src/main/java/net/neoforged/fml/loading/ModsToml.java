// Stand-in for NeoForge's loader: a tiny line-based reader of META-INF/neoforge.mods.toml.
// Only `key = "value"` lines under [[mods]] and [[mixins]] are read.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One toml: its mod root (jar file or directory), its [[mods]] and [[mixins]] tables. */
public record ModsToml(Path root, List<Map<String, String>> mods, List<Map<String, String>> mixins) {
    public static final String PATH = "META-INF/neoforge.mods.toml";
    private static final Pattern ENTRY = Pattern.compile("\\s*([\\w.-]+)\\s*=\\s*\"(.*)\"\\s*(#.*)?");

    /** Every neoforge.mods.toml on the system class path. */
    public static List<ModsToml> findAll() throws IOException {
        List<ModsToml> all = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(PATH))) {
            try (InputStream in = url.openStream()) {
                all.add(parse(rootOf(url), new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        return all;
    }

    public static ModsToml parse(Path root, String text) {
        List<Map<String, String>> mods = new ArrayList<>(), mixins = new ArrayList<>();
        Map<String, String> table = null;
        for (String line : text.split("\\R")) {
            String t = line.strip();
            if (t.startsWith("[")) {
                table = t.equals("[[mods]]") || t.equals("[[mixins]]") ? new HashMap<>() : null;
                if (table != null) (t.equals("[[mods]]") ? mods : mixins).add(table);
            } else if (table != null) {
                Matcher m = ENTRY.matcher(t);
                // Only double-quoted values on one line are kept, taken as written without
                // handling escapes; numbers, booleans, arrays, single-quoted or multi-line strings
                // and keys outside [[mods]] and [[mixins]] are skipped, where NeoForge reads the
                // whole file as TOML.
                if (m.matches()) table.put(m.group(1), m.group(2));
            }
        }
        return new ModsToml(root, mods, mixins);
    }

    /** The values of `config` in the [[mixins]] tables. */
    public List<String> mixinConfigs() {
        return mixins.stream().map(m -> m.get("config")).filter(c -> c != null).toList();
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            if (url.getProtocol().equals("jar")) {
                return Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            }
            return Path.of(url.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
