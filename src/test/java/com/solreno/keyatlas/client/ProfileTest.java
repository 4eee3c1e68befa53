/*
 * Tests copying changed bindings to the clipboard as a text profile and pasting one back through a
 * confirmation screen. A profile starts with "keyatlas1;" and holds action=key entries, with
 * "+MODIFIER" added for a chord. Paste finds the profile inside surrounding text and skips unknown
 * actions, unknown keys and entries equal to the current binding. It applies the rest as one
 * undoable step. Copy and Paste sit in the lists, which openLists reaches through the clash
 * button.
 */
package com.solreno.keyatlas.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Copying and pasting profiles through the clipboard. */
class ProfileTest extends AtlasTest {

    private String clipboard() {
        return Minecraft.getInstance().keyboardHandler.getClipboard();
    }

    /** Opens the lists, where Copy and Paste sit. */
    private KeyAtlasScreen openLists() {
        KeyAtlasScreen atlas = open();
        click(atlas.centreOfClashButton());
        return atlas;
    }

    private void assertStatus(KeyAtlasScreen atlas, String key) {
        assertEquals(Component.translatable(key).getString(), atlas.status().getString());
    }

    @Test
    void copyThenPasteRestoresTheChangedBindingsWithTheirModifiers() {
        KeyAtlasScreen atlas = openLists();
        run("click copy");
        // With nothing changed, Copy reports that there is nothing to copy.
        assertStatus(atlas, "keyatlas.copy.nothing");
        run("key key.keyboard.space", "click change:key.jump");
        // Jump becomes Ctrl+K and Sneak is cleared, so the profile holds two entries, with the
        // cleared one written as key.keyboard.unknown.
        chord("left.control", "k");
        click(atlas.centreOfClashButton());
        run("click tab:all", "click clear:key.sneak", "click copy");
        String profile = clipboard();
        assertTrue(profile.startsWith("keyatlas1;"));
        assertTrue(profile.contains("key.jump=key.keyboard.k+CONTROL"));
        assertTrue(profile.contains("key.sneak=key.keyboard.unknown"));

        atlas.resetAll();
        // After the reset, the profile is pasted inside other words, and the confirmation's
        // narration reports 2 changes.
        run("clipboard Here is mine: " + profile + " have fun", "click paste");
        ConfirmScreen confirm = assertInstanceOf(ConfirmScreen.class, screen());
        assertTrue(confirm.getNarrationMessage().getString().contains(": 2."));
        run("click Yes");
        assertSame(atlas, screen());
        assertEquals("Ctrl + K", mapping("key.jump").getTranslatedKeyMessage().getString());
        assertTrue(mapping("key.sneak").isUnbound());
        // One undo reverts the whole paste and puts both actions back to their defaults.
        run("click undo");
        assertTrue(mapping("key.jump").isDefault() && mapping("key.sneak").isDefault());
    }

    @Test
    void pasteSkipsUnknownAndUnchangedEntriesAndIgnoresForeignText() {
        KeyAtlasScreen atlas = openLists();
        // Text with no profile leaves the screen open with the "none" status. A profile that
        // matches the current bindings gives "same".
        run("clipboard just some text", "click paste");
        assertSame(atlas, screen());
        assertStatus(atlas, "keyatlas.paste.none");
        run("clipboard keyatlas1;key.jump=key.keyboard.space;key.forward=key.keyboard.w", "click paste");
        assertStatus(atlas, "keyatlas.paste.same");
        // Of the five entries, two are skipped: key.nothing names no action and "nokey" is no key.
        // Forward is already on W, and Left and Back are the two changes, so both message
        // arguments are 2.
        run("clipboard keyatlas1;key.nothing=key.keyboard.k;key.jump=key.keyboard.nokey;"
                + "key.forward=key.keyboard.w;key.left=key.keyboard.j+ALT;key.back=key.mouse.4", "click paste");
        ConfirmScreen confirm = assertInstanceOf(ConfirmScreen.class, screen());
        assertEquals(Component.translatable("keyatlas.paste.title").getString() + " "
                + Component.translatable("keyatlas.paste.message.skipped", 2, 2).getString(),
                confirm.getNarrationMessage().getString());
        // No applies nothing. Pasting again and choosing Yes applies Alt+J and mouse.4, while Jump
        // keeps Space.
        run("click No");
        assertTrue(mapping("key.left").isDefault());
        run("click paste", "click Yes");
        assertEquals("Alt + J", mapping("key.left").getTranslatedKeyMessage().getString());
        assertEquals("mouse.4", boundTo("key.back"));
        assertEquals("space", boundTo("key.jump"));
    }
}
