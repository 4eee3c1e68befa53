package com.solreno.keyatlas.platform;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Per-loader facade for key binding operations. Modifiers are passed as string names
 * rather than a loader-specific enum.
 */
public interface BindingPlatform {

    /** Returns the mod's display name from its loader metadata, or {@code null} if not found. */
    @Nullable
    String modName(String modId);

    /** Whether this loader supports chord modifiers. */
    default boolean supportsModifiers() {
        // Loaders without chord support keep every default below, which ignores modifiers.
        return false;
    }

    /**
     * Without modifier support, no key counts as a modifier.
     */
    default boolean isModifierKey(InputConstants.Key key) {
        return false;
    }

    default void bind(KeyMapping mapping, InputConstants.Key key, InputConstants.@Nullable Key modifier) {
        // The modifier argument is ignored; only the key is set.
        mapping.setKey(key);
    }

    @Nullable
    default String modifierName(KeyMapping mapping) {
        // Null means the mapping has no modifier.
        return null;
    }

    /** Set both code and modifier. */
    default void bindExact(KeyMapping mapping, InputConstants.Key key, @Nullable String modifier) {
        // The modifier name is ignored here.
        mapping.setKey(key);
    }

    /** Reset the mapping to its registered default. */
    default void resetToDefault(KeyMapping mapping) {
        // Restores only the key, since there is no modifier to reset.
        mapping.setKey(mapping.getDefaultKey());
    }

    /** Display name for the registered default key/modifier pair. */
    default Component defaultName(KeyMapping mapping) {
        return mapping.getDefaultKey().getDisplayName();
    }

    /** Key conflict context translatable, or {@code null} when the loader has none. */
    @Nullable
    default Component context(KeyMapping mapping) {
        return null;
    }
}
