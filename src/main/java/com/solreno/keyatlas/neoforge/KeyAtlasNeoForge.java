/*
 * Client-only NeoForge entry point that hands KeyAtlas.init a BindingPlatform backed by NeoForge's
 * KeyModifier and key conflict context APIs. Modifiers cross the interface in two forms: as a
 * modifier InputConstants.Key in bind, and as a KeyModifier constant name, which modifierName
 * produces and bindExact reads back. Those two methods must therefore keep using the same naming.
 */
package com.solreno.keyatlas.neoforge;

import com.solreno.keyatlas.KeyAtlas;
import com.solreno.keyatlas.platform.BindingPlatform;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.jspecify.annotations.Nullable;

@Mod(value = KeyAtlas.MOD_ID, dist = Dist.CLIENT)
public class KeyAtlasNeoForge {

    public KeyAtlasNeoForge() {
        KeyAtlas.init(new BindingPlatform() {
            @Override
            public @Nullable String modName(String modId) {
                // An unknown mod id gives an empty Optional and so null, as the interface contract
                // allows.
                return ModList.get().getModContainerById(modId)
                        .map(c -> c.getModInfo().getDisplayName())
                        .orElse(null);
            }

            @Override
            public boolean supportsModifiers() {
                return true;
            }

            @Override
            public boolean isModifierKey(InputConstants.Key key) {
                return KeyModifier.isKeyCodeModifier(key);
            }

            @Override
            public void bind(KeyMapping mapping, InputConstants.Key key, InputConstants.@Nullable Key modifier) {
                // A null modifier means a plain binding; otherwise the modifier key is mapped to
                // the KeyModifier it belongs to.
                KeyModifier mod = modifier == null ? KeyModifier.NONE : KeyModifier.getKeyModifier(modifier);
                mapping.setKeyModifierAndCode(mod, key);
            }

            @Override
            public @Nullable String modifierName(KeyMapping mapping) {
                KeyModifier mod = mapping.getKeyModifier();
                // Returns the enum constant name, which bindExact turns back into a KeyModifier
                // through valueFromString; NONE becomes null, so both sides treat no modifier the
                // same way.
                return mod == KeyModifier.NONE ? null : mod.name();
            }

            @Override
            public void bindExact(KeyMapping mapping, InputConstants.Key key, @Nullable String modifier) {
                mapping.setKeyModifierAndCode(
                        modifier == null ? KeyModifier.NONE : KeyModifier.valueFromString(modifier),
                        key);
            }

            @Override
            public void resetToDefault(KeyMapping mapping) {
                mapping.setToDefault();
            }

            @Override
            public Component defaultName(KeyMapping mapping) {
                InputConstants.Key key = mapping.getDefaultKey();
                // Combines the default modifier with the default key, so a default chord shows
                // both parts rather than the key alone.
                return mapping.getDefaultKeyModifier().getCombinedName(key, key::getDisplayName);
            }

            @Override
            public @Nullable Component context(KeyMapping mapping) {
                IKeyConflictContext context = mapping.getKeyConflictContext();
                if (context == KeyConflictContext.IN_GAME)
                    return Component.translatable("keyatlas.context.in_game");
                if (context == KeyConflictContext.GUI)
                    return Component.translatable("keyatlas.context.gui");
                if (context == KeyConflictContext.UNIVERSAL)
                    return Component.translatable("keyatlas.context.universal");
                // Any other context, including a mod-defined IKeyConflictContext, gets the generic
                // custom label, so this method never returns null.
                return Component.translatable("keyatlas.context.custom");
            }
        });
    }
}
