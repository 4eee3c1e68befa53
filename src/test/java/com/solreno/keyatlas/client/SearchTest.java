/*
 * Tests the search box, the tabbed lists, and assigning a selected key to an action found by
 * search. Results come from Bindings.search, either directly or through the screen. The lists
 * filter by tab and by a mod filter that cycles with each click. The Clashes tab's red label is
 * read back from a saved frame.
 */
package com.solreno.keyatlas.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solreno.keyatlas.KeyAtlas;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;

/** Searching, the lists and assigning an action to a selected key. */
class SearchTest extends AtlasTest {

    private static List<String> names(List<KeyMapping> mappings) {
        return mappings.stream().map(KeyMapping::getName).toList();
    }

    /** Whether the Clashes tab's label is drawn red, in a frame drawn now. */
    private boolean clashesTabRed(KeyAtlasScreen atlas) throws IOException {
        // A move draws the frame the shot saves.
        run("move 0 0");
        BufferedImage image = frame();
        int[] at = atlas.centreOfButton("tab:clashes");
        for (int x = (at[0] - 15) * 2; x < (at[0] + 15) * 2; x++) {
            int rgb = image.getRGB(x, at[1] * 2);
            // A pixel counts as red when its red channel exceeds its green by more than 60; for
            // example, (200, 120, 40) gives 80. The scan covers 15 screen units either side of the
            // tab's centre, doubled into frame pixels.
            if ((rgb >> 16 & 255) - (rgb >> 8 & 255) > 60) return true;
        }
        return false;
    }

    @Test
    void searchListsMatchesRevealsTheFirstAndEscapeLeavesTheBox() {
        KeyAtlasScreen atlas = open();
        // Ctrl+F focuses the box, "Jümp" still finds Jump, and Enter selects the first result's
        // key, Space.
        chord("left.control", "f");
        assertTrue(atlas.searchBox().isFocused());
        run("type Jümp");
        assertEquals(List.of("key.jump"), names(atlas.searchResults()));
        run("key key.keyboard.enter");
        assertEquals(key("space"), atlas.selected());
        // The first Escape only leaves the box, and the second closes the screen.
        run("key key.keyboard.escape");
        assertFalse(atlas.searchBox().isFocused());
        assertSame(atlas, screen());
        run("key key.keyboard.escape");
        assertFalse(screen() instanceof KeyAtlasScreen);
    }

    @Test
    void searchMatchesNameCategoryModAndKeyWithPrefixesFirst() {
        Bindings bindings = open().bindings();
        // Words match the mod name, category and key name regardless of case, and "movement SPACE"
        // needs both words to match, which leaves only Jump.
        assertEquals(List.of("key.othermod.zoom", "key.othermod.dash", "key.othermod.menu"),
                names(bindings.search("other mod")));
        assertEquals(List.of("key.jump"), names(bindings.search("movement SPACE")));
        assertEquals(11, bindings.search("hotbar").size());
        // "Sneak" and "Sprint" start with the query; "Toggle Perspective" and others only contain it.
        List<String> found = names(bindings.search("s"));
        assertEquals(List.of("key.sneak", "key.sprint"), found.subList(0, 2));
        assertTrue(found.contains("key.togglePerspective"));
        // A blank query gives an empty list, not every action.
        assertEquals(List.of(), bindings.search("  "));
    }

    @Test
    void listsFilterByTabAndModAndScroll() throws IOException {
        KeyAtlasScreen atlas = open();
        click(atlas.centreOfClashButton());
        // The clash button opens the Clashes tab, which is empty with the default bindings.
        assertEquals(Bindings.Tab.CLASHES, atlas.tab());
        assertEquals(List.of(), atlas.listRows());
        run("click tab:unbound");
        assertEquals(List.of("key.ghostmod.fly", "key.spectatorOutlines", "key.smoothCamera"), names(atlas.listRows()));
        // The mod filter cycles from none to Minecraft to Other Mod and back to none, and
        // Shift+click steps backwards.
        run("click tab:all", "click mod");
        assertEquals("Minecraft", atlas.modFilter());
        run("click mod");
        assertEquals("Other Mod", atlas.modFilter());
        assertEquals(3, atlas.listRows().size());
        // The Clashes tab is red only while the filter leaves a clash to count.
        KeyAtlas.platform().bind(mapping("key.jump"), key("w"), null);
        atlas.bindingsChanged();
        assertFalse(clashesTabRed(atlas));
        run("click mod");
        assertNull(atlas.modFilter());
        assertTrue(clashesTabRed(atlas));
        run("hold key.keyboard.left.shift", "click mod", "release key.keyboard.left.shift");
        assertEquals("Other Mod", atlas.modFilter());
        // Two more clicks step through none to Minecraft, which gives a long list to scroll.
        run("click mod", "click mod");

        List<String> rows = names(atlas.listRows());
        int[] first = atlas.centreOfButton("change:" + rows.get(0));
        // A scroll of -3 over the first row moves the list by one row, so the second row takes the
        // first row's height.
        run("scroll " + first[0] + " " + first[1] + " -3");
        assertEquals(first[1], atlas.centreOfButton("change:" + rows.get(1))[1]);
        // Escape closes the lists, leaving tab null, and keeps the screen open.
        run("key key.keyboard.escape");
        assertNull(atlas.tab());
        assertSame(atlas, screen());
    }

    @Test
    void addAssignsTheSelectedKeyToASearchedAction() {
        KeyAtlasScreen atlas = open();
        // Add with J selected focuses the search box. Typing "jump" gives set buttons only to
        // matching actions, so Forward has none.
        run("key key.keyboard.j", "click add");
        assertTrue(atlas.searchBox().isFocused());
        run("type jump");
        assertNull(atlas.centreOfButton("set:key.forward"));
        // Set binds J to Jump as one undoable step.
        run("click set:key.jump");
        assertEquals("j", boundTo("key.jump"));
        assertTrue(atlas.canUndo());
    }
}
