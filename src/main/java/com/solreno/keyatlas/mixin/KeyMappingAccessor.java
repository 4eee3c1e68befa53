/*
 * Mixin accessor: casting a KeyMapping to this interface reads the InputConstants.Key stored in
 * its key field.
 */
package com.solreno.keyatlas.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    @Accessor("key")
    InputConstants.Key keyatlas$key();
}
