/*
 * Tests the keyboard picture and how keys are inspected on it. This covers cap colours read back
 * from saved frames, chips for bound or selected keys that the layout lacks, and the layout and
 * keyboard-language choices and how they are saved. It also covers the language picker's handling
 * of Escape and clicks, and selecting keys, caps and mouse buttons. Positions come from the
 * screen's own lookups, such as centreOfInput and boardGap, and are fed back as clicks. Saved
 * choices are checked both in keyatlas.properties and after a restart in another game directory.
 */
package com.solreno.keyatlas.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solreno.keyatlas.KeyAtlas;
import com.solreno.keyatlas.layout.KeyShape;
import com.solreno.keyatlas.layout.KeyboardLanguage;
import com.solreno.keyatlas.layout.KeyboardLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** The picture, its layout and keyboard language, and inspecting inputs. */
class MapTest extends AtlasTest {

    /** The colour of a cap's face, left of and below its caption, in a frame drawn now. */
    private int face(String name) throws IOException {
        int[] at = atlas().centreOfInput(key(name));
        // The frame is saved at twice the screen's coordinates, so the point 7 left of and 6 below
        // the centre is doubled before reading; a centre of (100, 50) reads pixel (186, 112).
        return frame().getRGB((at[0] - 7) * 2, (at[1] + 6) * 2);
    }

    @Test
    void capsAreColouredByTheirActionsAndOffLayoutKeysGetChips() throws IOException {
        KeyAtlasScreen atlas = open();
        int free = face("j");
        // J and K are both free, so they share the free colour. W holds one action and A holds
        // two, and each gets its own colour.
        assertEquals(free, face("k"));
        assertNotEquals(free, face("w"));
        assertNotEquals(face("w"), face("a"));
        // The left mouse button holds one action like W, so it takes the same colour.
        assertEquals(face("w"), face("key.mouse.left"));
        KeyAtlas.platform().bind(mapping("key.jump"), key("j"), null);
        // A binding made through the platform shows only after bindingsChanged. Then J matches W,
        // and Space, now empty, turns to the free colour.
        atlas.bindingsChanged();
        assertEquals(face("w"), face("j"));
        assertEquals(free, face("space"));

        // One click moves the layout from Full size to Compact, which has no keypad, so keypad.5
        // has no cap.
        run("click Layout: Full size");
        assertNull(atlas.centreOfInput(key("keypad.5")));
        KeyAtlas.platform().bind(mapping("key.jump"), key("keypad.5"), null);
        atlas.bindingsChanged();
        // A mouse move draws a new frame before the chip's centre is looked up.
        run("move 0 0");
        int[] chip = atlas.centreOfInput(key("keypad.5"));
        // The chip sits below the board, so its y is past the gap's y.
        assertTrue(chip[1] > atlas.boardGap()[1]);
        // A selected key with nothing bound keeps a chip too, while it is selected.
        run("key key.keyboard.keypad.7");
        assertNotNull(atlas.centreOfInput(key("keypad.7")));
        click(atlas.boardGap());
        assertNull(atlas.centreOfInput(key("keypad.7")));
        assertEquals(3, atlas.bindings().unbound());
        assertEquals(6, atlas.bindings().sharedInputs());
    }

    @Test
    void layoutCyclesAndIsRememberedAcrossOpeningsAndRestarts() throws IOException {
        KeyAtlasScreen atlas = open();
        // A new game with no config file starts on the full layout.
        assertEquals(KeyboardLayout.FULL, atlas.layout());
        assertNotNull(atlas.centreOfInput(key("keypad.5")));
        // Two clicks go from Full size to Compact to Tenkeyless, which keeps Insert but drops the
        // keypad. Each change is written to keyatlas.properties at once.
        run("click Layout: Full size", "click Layout: Compact");
        assertEquals(KeyboardLayout.TENKEYLESS, atlas.layout());
        assertNull(atlas.centreOfInput(key("keypad.5")));
        assertNotNull(atlas.centreOfInput(key("insert")));
        assertTrue(file("config/keyatlas.properties").contains("layout=tenkeyless"));
        run("click Done");
        // Reopening the screen reads the saved layout back.
        assertEquals(KeyboardLayout.TENKEYLESS, open().layout());

        Path other = dir.resolve("other");
        Files.createDirectories(other.resolve("config"));
        Files.writeString(other.resolve("config/keyatlas.properties"), "layout=compact\nlanguage=xx\n");
        // A second game in another directory reads that directory's own file, because AtlasConfig
        // reloads whenever the config path changes. Its unknown language id "xx" counts as no
        // choice, so the detected US language applies.
        new Main(other.toFile()).run("open keybinds");
        assertEquals(KeyboardLayout.COMPACT, atlas().layout());
        assertEquals(KeyboardLanguage.US, atlas().effectiveLanguage());
        assertNull(AtlasConfig.language());
    }

    @Test
    void keyboardLanguageChangesLabelsAndShapeAndAutoFollowsTheSystem() {
        KeyAtlasScreen atlas = open();
        assertEquals(KeyboardLanguage.US, atlas.effectiveLanguage());
        // With no saved choice the detected language is US, whose board has no world.2 key.
        assertNull(atlas.centreOfInput(key("world.2")));
        // The button's label names the Auto choice together with the language it detects.
        run("click Keyboard: Auto (US)");
        assertTrue(atlas.pickerOpen());
        click(atlas.centreOfLanguage(KeyboardLanguage.GERMAN));
        assertFalse(atlas.pickerOpen());
        // German switches to the ISO shape with its extra world.2 key, relabels the Y cap as Z,
        // and saves language=de.
        assertEquals(KeyShape.ISO, atlas.shape());
        assertEquals("Z", atlas.capLabel(key("y")));
        assertNotNull(atlas.centreOfInput(key("world.2")));
        assertTrue(file("config/keyatlas.properties").contains("language=de"));

        run("click Keyboard: German");
        click(atlas.centreOfLanguage(KeyboardLanguage.JAPANESE));
        // Japanese shows all five international keys, while Korean shows lang.1 instead and drops
        // international.5.
        for (int i = 1; i <= 5; i++) assertNotNull(atlas.centreOfInput(key("international." + i)));
        run("click Keyboard: Japanese");
        click(atlas.centreOfLanguage(KeyboardLanguage.KOREAN));
        assertNotNull(atlas.centreOfInput(key("lang.1")));
        assertNull(atlas.centreOfInput(key("international.5")));

        // The Auto row sits above the languages, at the top of the picker.
        run("click Keyboard: Korean");
        int[] first = atlas.centreOfLanguage(KeyboardLanguage.US);
        // The Auto row sits 14 above the first language row, which is US. Clicking it removes the
        // language line from the file and brings back the US labels.
        run("click " + first[0] + " " + (first[1] - 14));
        assertNull(AtlasConfig.language());
        assertEquals(KeyboardLanguage.US, atlas.effectiveLanguage());
        assertEquals("Y", atlas.capLabel(key("y")));
        assertFalse(file("config/keyatlas.properties").contains("language"));
    }

    @Test
    void thePickerTakesEscapeAndOutsideClicksFirst() {
        KeyAtlasScreen atlas = open();
        // Escape with the picker open closes only the picker and leaves the screen open.
        run("click Keyboard: Auto (US)", "key key.keyboard.escape");
        assertFalse(atlas.pickerOpen());
        assertEquals(atlas, screen());
        // While the picker is open, W selects nothing, and a click with button 1 outside the
        // picker leaves it open. A plain click at the same spot closes it without changing the
        // language.
        run("click Keyboard: Auto (US)", "key key.keyboard.w", "click 5 350 1");
        assertNull(atlas.selected());
        assertTrue(atlas.pickerOpen());
        run("click 5 350");
        assertFalse(atlas.pickerOpen());
        assertNull(AtlasConfig.language());
    }

    @Test
    void keysCapsAndMouseButtonsAreInspected() {
        KeyAtlasScreen atlas = open();
        // Pressing A selects it, and A holds two actions.
        run("key key.keyboard.a");
        assertEquals(key("a"), atlas.selected());
        assertEquals(2, atlas.bindings().count(key("a")));
        // Clicking W's cap selects W, and its first action is Forward.
        run("click key.keyboard.w");
        assertEquals(key("w"), atlas.selected());
        assertEquals("key.forward", atlas.bindings().on(key("w")).getFirst().getName());
        // Mouse buttons have their own caps, with left placed before right.
        run("click key.mouse.right");
        assertEquals(key("key.mouse.right"), atlas.selected());
        assertTrue(atlas.centreOfInput(key("key.mouse.left"))[0] < atlas.centreOfInput(key("key.mouse.right"))[0]);
        // The click's third number picks the mouse button, so button 4 selects mouse.5.
        run("click 300 340 4");
        assertEquals(key("key.mouse.5"), atlas.selected());
        // A click in the board's gap clears the selection.
        click(atlas.boardGap());
        assertNull(atlas.selected());
        // Selecting away from an off-layout key's chip puts the panel back where it was.
        run("click Layout: Full size", "key key.keyboard.w");
        // After the switch to Compact, Forward's row is measured with W selected. Selecting
        // keypad.7, which the layout lacks, and then W again must bring the row back to the same
        // place.
        int[] row = atlas.centreOfButton("change:key.forward");
        run("key key.keyboard.keypad.7", "key key.keyboard.w");
        assertArrayEquals(row, atlas.centreOfButton("change:key.forward"));
    }
}
