package com.solreno.keyatlas.mixin;

import com.solreno.keyatlas.client.KeyAtlasScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    /**
     * When the vanilla KeyBindsScreen is about to open and a replacement was requested,
     * cancels it and opens KeyAtlasScreen instead, keeping the original parent screen.
     */
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void keyatlas$replaceKeyBinds(@Nullable Screen screen, CallbackInfo ci) {
        // Exact class match, so subclasses of KeyBindsScreen open unchanged.
        if (screen == null || screen.getClass() != KeyBindsScreen.class) return;
        // Checked only after the class test, so the flag is consulted just for a vanilla
        // KeyBindsScreen.
        if (!KeyAtlasScreen.takeReplaceFlag()) return;

        // The nested setScreen below passes a KeyAtlasScreen, which fails the class test, so it
        // does not recurse.
        ci.cancel();

        Screen parent = ((OptionsSubScreenAccessor) screen).keyatlas$lastScreen();
        ((Minecraft) (Object) this).setScreen(new KeyAtlasScreen(parent));
    }
}
