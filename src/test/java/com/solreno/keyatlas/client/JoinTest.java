/*
 * Tests that the mod, loaded into a fresh game with default bindings, installs its NeoForge
 * binding platform, replaces the vanilla Key Binds screen while keeping that screen's parent, and
 * sorts actions by mod, context and clash. Each test starts from AtlasTest's new game in its own
 * temporary directory, so bindings changed in one test never reach another. Most checks go through
 * the platform or a Bindings snapshot. Others drive the screen by clicking labelled buttons and
 * pressing keys through the game's command driver.
 */
package com.solreno.keyatlas.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solreno.keyatlas.KeyAtlas;
import com.solreno.keyatlas.platform.BindingPlatform;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.junit.jupiter.api.Test;

/** The mod as the game loads it, opens it and attributes actions to mods. */
class JoinTest extends AtlasTest {

    @Test
    void loadInstallsTheNeoForgePlatform() {
        BindingPlatform platform = KeyAtlas.platform();
        assertTrue(platform.supportsModifiers());
        // Mod ids map to display names, and "ghostmod" has no loaded mod, so its name comes back
        // null instead of a fallback.
        assertEquals("Other Mod", platform.modName("othermod"));
        assertEquals("Minecraft", platform.modName("minecraft"));
        assertNull(platform.modName("ghostmod"));
        // Right Alt counts as a modifier key, but a letter key does not.
        assertTrue(platform.isModifierKey(key("right.alt")));
        assertFalse(platform.isModifierKey(key("k")));
        assertEquals("In game", platform.context(mapping("key.jump")).getString());
        assertEquals("In menus", platform.context(mapping("key.othermod.menu")).getString());
        assertEquals("Everywhere", platform.context(mapping("key.screenshot")).getString());
        // This mapping is built with a context given as a lambda that returns false, so it matches
        // none of the three named contexts and is reported as "Custom context".
        KeyMapping custom = new KeyMapping("key.custom", other -> false, KeyModifier.NONE,
                key("j").getType(), 13, KeyMapping.Category.MISC);
        assertEquals("Custom context", platform.context(custom).getString());
    }

    @Test
    void keyBindsOpensKeyAtlasOverTheSameParentAndEveryWayOutSaves() {
        Screen controls = screen();
        open();
        // The binding is changed directly on the mapping, so this checks that leaving the screen
        // writes options.txt, not that the screen made the change.
        mapping("key.jump").setKey(key("j"));
        // Done returns to the same Controls screen that the vanilla screen would have returned to,
        // because the parent was captured when the open was replaced.
        run("click Done");
        assertSame(controls, screen());
        assertTrue(file("options.txt").contains("key_key.jump:key.keyboard.j\n"));
        open();
        mapping("key.jump").setKey(key("h"));
        // Escape is the second way out, and it must save too, which shows as H in options.txt.
        run("key key.keyboard.escape");
        assertSame(controls, screen());
        assertTrue(file("options.txt").contains("key_key.jump:key.keyboard.h\n"));
    }

    @Test
    void classicOpensTheVanillaScreenOnceAndReturns() {
        KeyAtlasScreen atlas = open();
        // Classic opens exactly the vanilla KeyBindsScreen class, so that open is not replaced.
        run("click Classic");
        assertEquals(KeyBindsScreen.class, screen().getClass());
        run("click Done");
        // Done on the vanilla screen returns to the same KeyAtlasScreen instance, which is its
        // parent.
        assertSame(atlas, screen());
        run("click Done");
        // open() asserts a KeyAtlasScreen again, so the bypass that Classic used covers only one
        // opening.
        open();
    }

    @Test
    void actionsBelongToTheirModAndDebugContextsNeverClash() {
        Bindings bindings = open().bindings();
        assertEquals("Other Mod", bindings.mod(mapping("key.othermod.dash")));
        assertEquals("Other Mod", bindings.mod(mapping("key.othermod.zoom")));
        // An action whose namespace belongs to no loaded mod is counted under Minecraft, which
        // matches the null modName above.
        assertEquals("Minecraft", bindings.mod(mapping("key.ghostmod.fly")));
        // mods() lists each owning mod once, with Minecraft first here.
        assertEquals(List.of("Minecraft", "Other Mod"), bindings.mods());
        assertEquals("Other Mod", bindings.category(mapping("key.othermod.dash")));
        // A debug shortcut beside a normal action, the overlay beside the debug modifier, and a
        // menu action beside an in-game one all share their keys without clashing.
        for (String shared : List.of("a", "f3", "q")) {
            assertEquals(2, bindings.count(key(shared)));
            assertFalse(bindings.clashes(key(shared)));
        }
        // All three pairs share keys without clashing, so no input counts as clashing with the
        // default bindings.
        assertEquals(0, bindings.clashingInputs());
        assertEquals("Debug shortcut, with F3", Bindings.context(mapping("key.debug.reloadChunk")).getString());
        assertEquals("Debug modifier", Bindings.context(mapping("key.debug.modifier")).getString());
        assertEquals("In menus", Bindings.context(mapping("key.othermod.menu")).getString());
    }

    @Test
    void clashesFollowContextsModifiersAndTheDebugRules() {
        BindingPlatform platform = KeyAtlas.platform();
        // The platform binds directly, taking a key and an optional modifier key, and the snapshot
        // taken afterwards sees all five changes.
        platform.bind(mapping("key.debug.overlay"), key("f2"), null);
        platform.bind(mapping("key.debug.modifier"), key("f5"), null);
        platform.bind(mapping("key.chat"), key("e"), null);
        platform.bind(mapping("key.drop"), key("w"), key("left.control"));
        platform.bind(mapping("key.othermod.menu"), key("e"), null);
        Bindings bindings = Bindings.snapshot();
        // The overlay toggle is a normal action; the debug modifier is not.
        assertTrue(bindings.clashes(key("f2")));
        assertFalse(bindings.clashes(key("f5")));
        // In game against a universal action clashes; a chord differs from the plain key.
        assertTrue(bindings.clashesWithAnother(mapping("key.chat")));
        assertFalse(bindings.clashes(key("w")));
        // E carries Inventory by default plus Chat and the menu action now, and all three count.
        assertEquals(3, bindings.count(key("e")));
        // Two inputs clash, E and F2. The Clashes tab lists every action on them grouped by input:
        // the three on E, then Screenshot and the overlay on F2.
        assertEquals(2, bindings.clashingInputs());
        assertEquals(List.of("key.inventory", "key.chat", "key.othermod.menu", "key.screenshot", "key.debug.overlay"),
                bindings.list(Bindings.Tab.CLASHES, null).stream().map(KeyMapping::getName).toList());
        // Changed counts the five rebound actions, and with the Other Mod filter only its menu
        // action remains.
        assertEquals(5, bindings.size(Bindings.Tab.CHANGED));
        assertEquals(List.of("key.othermod.menu"), bindings.list(Bindings.Tab.CHANGED, "Other Mod").stream()
                .map(KeyMapping::getName).toList());
        // Unbound counts the three actions that start with no key, and none of them belongs to
        // Other Mod. All with the Other Mod filter keeps that mod's three actions.
        assertEquals(3, bindings.size(Bindings.Tab.UNBOUND));
        assertEquals(bindings.all().size(), bindings.size(Bindings.Tab.ALL));
        assertEquals(List.of(), bindings.list(Bindings.Tab.UNBOUND, "Other Mod"));
        assertEquals(3, bindings.list(Bindings.Tab.ALL, "Other Mod").size());
    }
}
