// Stand-in for NeoForge's loader: finds the mods on the class path and constructs their @Mod classes.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.neoforged.fml.loading.ModsToml;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";

    private ModLoader() {}

    /** Fills ModList from every neoforge.mods.toml, then constructs each @Mod class of those mods. */
    public static void loadMods() {
        try {
            Map<String, ModContainer> mods = new LinkedHashMap<>();
            // Only minecraft is added beside the mods found, where NeoForge's list also holds a
            // neoforge entry.
            mods.put("minecraft", new ModContainer("minecraft", "Minecraft"));
            List<String> entryClasses = new ArrayList<>();
            for (ModsToml toml : ModsToml.findAll()) {
                for (Map<String, String> mod : toml.mods()) {
                    String id = mod.get("modId");
                    mods.put(id, new ModContainer(id, mod.getOrDefault("displayName", id)));
                }
                entryClasses.addAll(findModClasses(toml.root()));
            }
            ModList.get().set(mods);
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            for (String name : entryClasses) {
                // Only a public no-argument constructor is used and the @Mod dist list is never
                // checked, unlike NeoForge, which also accepts constructors taking the mod event
                // bus, the ModContainer or the Dist, and skips classes not meant for the running
                // side.
                Class.forName(name, true, loader).getConstructor().newInstance();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct a mod", e);
        }
    }

    /** Names of the classes under root annotated @Mod, read with ASM so that no class gets loaded. */
    private static List<String> findModClasses(Path root) throws IOException {
        List<String> found = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    try (InputStream in = Files.newInputStream(p)) {
                        addIfMod(in, found);
                    }
                }
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
                    if (e.getName().endsWith(".class") && !e.getName().startsWith("META-INF/")) {
                        try (InputStream in = jar.getInputStream(e)) {
                            addIfMod(in, found);
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void addIfMod(InputStream in, List<String> found) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (Stream.of(node.visibleAnnotations, node.invisibleAnnotations).filter(Objects::nonNull)
                .flatMap(List::stream).anyMatch(a -> a.desc.equals(MOD))) {
            found.add(node.name.replace('/', '.'));
        }
    }
}
