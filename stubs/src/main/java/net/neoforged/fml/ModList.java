// Stand-in for NeoForge's loader: the mods found by ModLoader.loadMods().
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private volatile Map<String, ModContainer> mods = Map.of();

    public static ModList get() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    void set(Map<String, ModContainer> mods) {
        this.mods = new LinkedHashMap<>(mods);
    }
}
