// Stand-in for NeoForge's loader: a loaded mod's metadata, from its neoforge.mods.toml.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getDisplayName();
}
