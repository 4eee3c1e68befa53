package com.solreno.keyatlas.testmod;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/** Test data: a second mod whose mappings are attributed by category namespace and by name. */
@Mod("othermod")
public class OtherMod {
    public OtherMod() {
        KeyMapping.Category own = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("othermod", "main"));
        Options options = Minecraft.getInstance().options;
        int n = options.keyMappings.length;
        options.keyMappings = Arrays.copyOf(options.keyMappings, n + 4);
        options.keyMappings[n] = new KeyMapping("key.othermod.dash", InputConstants.Type.KEYBOARD, 10, own);
        options.keyMappings[n + 1] = new KeyMapping("key.othermod.zoom", InputConstants.Type.KEYBOARD, 29, KeyMapping.Category.MISC);
        options.keyMappings[n + 2] = new KeyMapping("key.ghostmod.fly", InputConstants.Type.KEYBOARD, -1, KeyMapping.Category.MISC);
        // A screen-only action on Q, which the in-game Drop also uses: shared, but no clash.
        options.keyMappings[n + 3] = new KeyMapping("key.othermod.menu", KeyConflictContext.GUI, KeyModifier.NONE,
                InputConstants.Type.KEYBOARD, 20, own);
    }
}
