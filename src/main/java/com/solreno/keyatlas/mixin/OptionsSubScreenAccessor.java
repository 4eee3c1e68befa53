/*
 * Mixin accessor: casting an OptionsSubScreen to this interface returns its lastScreen field,
 * which MinecraftMixin passes to KeyAtlasScreen as its parent.
 */
package com.solreno.keyatlas.mixin;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(OptionsSubScreen.class)
public interface OptionsSubScreenAccessor {
    @Accessor("lastScreen")
    Screen keyatlas$lastScreen();
}
