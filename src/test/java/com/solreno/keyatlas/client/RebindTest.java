/*
 * Tests changing a binding from an action's row. The next key, mouse button or clicked cap binds
 * the action, a held modifier turns the next key into a chord, and a clash on the new key offers a
 * swap. Clear, Default and Reset Keys also change bindings. Each change, including a swap or a
 * full reset, is one undo step, and fifty steps are kept. changeJump reaches Jump's row by
 * selecting Space, Jump's default key, before it starts the rebind.
 */
package com.solreno.keyatlas.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.screens.ConfirmScreen;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.junit.jupiter.api.Test;

/** Rebinding, swapping, clearing, resetting and undoing. */
class RebindTest extends AtlasTest {

    /** Opens Key Binds, shows Jump's row by selecting Space, and starts its rebind. */
    private KeyAtlasScreen changeJump() {
        KeyAtlasScreen atlas = open();
        run("key key.keyboard.space", "click change:key.jump");
        return atlas;
    }

    @Test
    void changeBindsAKeyAMouseButtonOrAClickedCapAndEscapeCancels() {
        KeyAtlasScreen atlas = changeJump();
        // Rebinding holds Jump until an input arrives. K binds it, ends the rebind and is saved to
        // options.txt right away.
        assertEquals(mapping("key.jump"), atlas.rebinding());
        run("key key.keyboard.k");
        assertNull(atlas.rebinding());
        assertEquals("k", boundTo("key.jump"));
        assertTrue(file("options.txt").contains("key_key.jump:key.keyboard.k\n"));
        // The third click number is the mouse button, so 4 binds mouse.5, and clicking G's cap
        // binds G.
        run("click change:key.jump", "click 20 200 4");
        assertEquals("mouse.5", boundTo("key.jump"));
        run("click change:key.jump", "click key.keyboard.g");
        assertEquals("g", boundTo("key.jump"));
        // Escape ends the rebind without closing the screen.
        run("click change:key.jump", "key key.keyboard.escape");
        assertNull(atlas.rebinding());
        assertSame(atlas, screen());
        // After Cancel, a cap click only selects H and leaves Jump on G.
        run("click change:key.jump", "click cancel", "click key.keyboard.h");
        assertEquals("g", boundTo("key.jump"));
        assertEquals(key("h"), atlas.selected());
    }

    @Test
    void aHeldModifierMakesAChordAndAModifierReleasedAloneBindsItself() {
        KeyAtlasScreen atlas = changeJump();
        // A second hold of the same Ctrl changes nothing. K then binds with Ctrl as its modifier,
        // saved as ":CONTROL", and releasing Ctrl afterwards leaves that binding as it is.
        run("hold key.keyboard.left.control", "hold key.keyboard.left.control", "key key.keyboard.k");
        assertEquals(KeyModifier.CONTROL, mapping("key.jump").getKeyModifier());
        assertEquals("Ctrl + K", mapping("key.jump").getTranslatedKeyMessage().getString());
        run("release key.keyboard.left.control");
        assertEquals("k", boundTo("key.jump"));
        assertTrue(file("options.txt").contains("key_key.jump:key.keyboard.k:CONTROL\n"));
        // A modifier held alone keeps the rebind waiting. Releasing it with nothing else pressed
        // binds Right Shift itself, with no modifier.
        run("click change:key.jump", "hold key.keyboard.right.shift");
        assertEquals(mapping("key.jump"), atlas.rebinding());
        run("release key.keyboard.right.shift");
        assertEquals("right.shift", boundTo("key.jump"));
        assertEquals(KeyModifier.NONE, mapping("key.jump").getKeyModifier());
        // A second, different modifier becomes the key, with the first as its modifier.
        run("key key.keyboard.right.shift", "click change:key.jump",
                "hold key.keyboard.left.alt", "key key.keyboard.left.shift");
        assertEquals("Alt + Left Shift", mapping("key.jump").getTranslatedKeyMessage().getString());
        // The pending modifier's own cap binds it alone.
        run("click change:key.jump", "hold key.keyboard.left.control", "click key.keyboard.left.control");
        assertEquals("Left Control", mapping("key.jump").getTranslatedKeyMessage().getString());
    }

    @Test
    void swapMovesTheClashingActionsToTheOldKeyAsOneStep() {
        KeyAtlasScreen atlas = changeJump();
        // W already carries Forward, so the clash offers a swap.
        run("key key.keyboard.w");
        assertTrue(atlas.swapOffered());
        // The swap moves Forward to Jump's old key, Space. One undo reverts only the swap and
        // leaves both actions on W.
        run("click swap");
        assertEquals("space", boundTo("key.forward"));
        assertEquals("w", boundTo("key.jump"));
        assertFalse(atlas.swapOffered());
        run("click undo");
        assertEquals("w", boundTo("key.forward"));
        assertEquals("w", boundTo("key.jump"));
    }

    @Test
    void swapIsOfferedOnlyForAClashOnTheStillSelectedNewKey() {
        KeyAtlasScreen atlas = changeJump();
        run("key key.keyboard.h");
        // H holds a debug shortcut: shared, but nothing clashes.
        assertFalse(atlas.swapOffered());
        // Binding W and then selecting E hides the swap, because the clash must be on the new key
        // while it is still selected. Selecting W again shows the swap.
        run("click change:key.jump", "key key.keyboard.w", "key key.keyboard.e");
        assertFalse(atlas.swapOffered());
        run("key key.keyboard.w");
        assertTrue(atlas.swapOffered());
        // Clearing Jump and then undoing puts Jump back on W, but Space is selected, so the swap
        // stays hidden.
        run("click clear:key.jump", "key key.keyboard.space", "click undo");
        assertFalse(atlas.swapOffered());
        // An action that had no key has nothing to swap back to.
        click(atlas.centreOfClashButton());
        // Smooth Camera starts unbound, so putting it on S, which it then shares with Back, offers
        // no swap.
        run("click tab:unbound", "click change:key.smoothCamera", "key key.keyboard.s");
        assertFalse(atlas.swapOffered());
    }

    @Test
    void clearDefaultAndResetAllChangeBindingsAndUndoRevertsEachStep() {
        KeyAtlasScreen atlas = changeJump();
        // K, then Clear, then undo restores K. Default then sets Space, and Ctrl+Z undoes that
        // back to K.
        run("key key.keyboard.k", "click clear:key.jump");
        assertTrue(mapping("key.jump").isUnbound());
        run("click undo");
        assertEquals("k", boundTo("key.jump"));
        run("click default:key.jump");
        assertEquals("space", boundTo("key.jump"));
        chord("left.control", "z");
        assertEquals("k", boundTo("key.jump"));

        // Reset Keys asks first. No keeps Forward on X, Yes resets every binding, and a single
        // Ctrl+Z restores both Jump's K and Forward's X.
        run("key key.keyboard.w", "click change:key.forward", "key key.keyboard.x", "click Reset Keys");
        assertInstanceOf(ConfirmScreen.class, screen());
        run("click No");
        assertSame(atlas, screen());
        assertEquals("x", boundTo("key.forward"));
        run("click Reset Keys", "click Yes");
        assertSame(atlas, screen());
        assertTrue(mapping("key.jump").isDefault() && mapping("key.forward").isDefault());
        chord("left.control", "z");
        assertEquals("k", boundTo("key.jump"));
        assertEquals("x", boundTo("key.forward"));
    }

    @Test
    void undoKeepsTheLastFiftySteps() {
        KeyAtlasScreen atlas = open();
        // Add with "jump" typed but no set click changes nothing, so the history holds only the 51
        // alternating clear and default steps.
        run("key key.keyboard.space", "click add", "type jump");
        // Even i clears and odd i restores the default, so step 51 clears. Keeping fifty drops
        // step 1, and fifty undos end at step 1's result, an unbound Jump, with nothing left to
        // undo.
        for (int i = 0; i < 51; i++) run(i % 2 == 0 ? "click clear:key.jump" : "click default:key.jump");
        for (int i = 0; i < 50; i++) {
            assertTrue(atlas.canUndo());
            atlas.undo();
        }
        assertFalse(atlas.canUndo());
        assertTrue(mapping("key.jump").isUnbound());
    }
}
