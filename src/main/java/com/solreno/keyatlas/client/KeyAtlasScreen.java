package com.solreno.keyatlas.client;

import com.solreno.keyatlas.KeyAtlas;
import com.solreno.keyatlas.layout.InputState;
import com.solreno.keyatlas.layout.KeyShape;
import com.solreno.keyatlas.layout.KeyboardLanguage;
import com.solreno.keyatlas.layout.KeyboardLayout;
import com.solreno.keyatlas.layout.PictureFit;
import com.solreno.keyatlas.layout.ProfileCodec;
import com.solreno.keyatlas.layout.TextFit;
import com.solreno.keyatlas.platform.BindingPlatform;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * The Key Binds screen, drawn as a picture of a physical keyboard and mouse.
 */
public class KeyAtlasScreen extends Screen {

    // Colours, ARGB.
    private static final int BOARD = 0xD0121418;
    private static final int BOARD_EDGE = 0xFF33373F;
    private static final int PANEL = 0xC8121418;
    private static final int TEXT = 0xFFE6E8EC;
    private static final int TEXT_DIM = 0xFF9AA0AA;
    private static final int TEXT_FAINT = 0xFF6C727C;
    private static final int GOLD = 0xFFFFD866;
    private static final int RED_TEXT = 0xFFFF8F87;
    private static final int AMBER_TEXT = 0xFFFFC266;
    private static final int DIM = 0xB0101216;
    // Indexed by InputState ordinal.
    private static final int[] FACE = {0xFF464A53, 0xFF3D7A4B, 0xFF94403C};
    private static final int[] SIDE = {0xFF26282D, 0xFF1F4128, 0xFF4F201E};
    private static final int[] RIM = {0xFF5D626C, 0xFF73CF86, 0xFFFF8D84};
    private static final int[] CAP_TEXT = {0xFFC5C9D1, 0xFFFFFFFF, 0xFFFFFFFF};

    private static final int MARGIN = 6;
    private static final int ROW_H = 22;
    private static final int MINI_H = 14;
    private static final float SMALL = 0.75F;

    // Extra mouse buttons drawn under the mouse body.
    private static final int[] EXTRA_MOUSE = {5, 6, 7};

    private static final int UNDO_LIMIT = 50;

    /** Set when the classic screen is opened from here; consumed by {@link #takeReplaceFlag()}. */
    private static boolean openClassicNext;

    /**
     * In-memory clipboard for tests.
     */
    public static @Nullable Clipboard testClipboard;
    private final Screen lastScreen;
    private final BindingPlatform platform = KeyAtlas.platform();

    /**
     * A snapshot that goes stale until refresh() replaces it. Binding changes must end in
     * applyChanges() or bindingsChanged().
     */
    private Bindings bindings = Bindings.snapshot();
    /**
     * The physical layout drawn on the board.
     */
    private KeyboardLayout layout = AtlasConfig.layout();
    /**
     * The chosen keyboard language, or null to follow the detected one.
     */
    private @Nullable KeyboardLanguage language = AtlasConfig.language();
    /**
     * The language guessed from the system's key names. Held apart from {@link #language} so the
     * guess is never written into config.
     */
    private final KeyboardLanguage detected = KeyboardLanguage.detect(KeyAtlasScreen::systemKeyName);
    /**
     * While true, keyPressed and mouseClicked go to the picker first.
     */
    private boolean pickerOpen;
    /**
     * Refilled by drawPicker each frame it is drawn, so it stays empty until the first such frame.
     */
    private final List<Hit<KeyboardLanguage>> pickerHits = new ArrayList<>();
    private Rect pickerRect = new Rect(0, 0, 0, 0);
    /**
     * The row that hands the keys back to the system's guess.
     */
    private Rect pickerAutoRect = new Rect(0, 0, 0, 0);

    /**
     * The selected key, which may be a key or a mouse button.
     */
    private InputConstants.@Nullable Key selected;
    /**
     * The highlighted row. It is cleared when refresh() no longer finds it or another key is
     * selected.
     */
    private @Nullable KeyMapping focusAction;
    /**
     * While set, the next key, mouse button or cap click becomes this action's binding.
     */
    private @Nullable KeyMapping rebinding;
    /**
     * Set only on platforms that support modifiers, while a modifier waits for a second key.
     */
    private InputConstants.@Nullable Key pendingModifier;
    /**
     * A time in milliseconds; until then the selected cap's outer ring flashes.
     */
    private long revealUntil;
    /**
     * Inputs currently held down, drawn pressed.
     */
    private final Set<InputConstants.Key> held = new HashSet<>();
    /**
     * In pixels, clamped when the panel is drawn and reset whenever the shown rows change.
     */
    private int scroll;
    private List<KeyMapping> results = List.of();
    private Bindings.@Nullable Tab tab;
    private @Nullable String modFilter;
    /**
     * Undo steps, most recent first. Not kept across reopening the screen.
     */
    private final Deque<List<Saved>> undo = new ArrayDeque<>();
    /**
     * Cleared by remember() and undo(); set only by finishRebind().
     */
    private @Nullable SwapOffer swap;
    private @Nullable Component status;
    private long statusUntil;
    /**
     * Recorded on every click, because the mod button's Runnable takes no arguments.
     */
    private boolean shiftClick;

    // Widgets and the geometry computed for the current window size.
    private @Nullable EditBox search;
    private @Nullable Button layoutButton;
    private @Nullable Button languageButton;
    private @Nullable Button clashButton;
    private @Nullable Button resetAllButton;
    private boolean showTitle = true;
    private boolean shortLabels;
    /**
     * Pixels per key unit, from PictureFit.
     */
    private int unit;
    private int kbX;
    private int kbY;
    private int kbW;
    private int kbH;
    /**
     * Left edge of the mouse region, right of the keyboard.
     */
    private int mouseRegionX;
    /**
     * Y of the off-layout chip row, or -1 when there is none.
     */
    private int chipsY = -1;
    /**
     * Right limit for the legend and the status line.
     */
    private int legendRight;
    private Rect board = new Rect(0, 0, 0, 0);
    private Rect details = new Rect(0, 0, 0, 0);

    /**
     * Hit lists are filled in draw order, and clicks take the first match.
     */
    private final List<Hit<InputConstants.Key>> inputHits = new ArrayList<>();
    private final List<Hit<KeyMapping>> rowHits = new ArrayList<>();
    private final List<Hit<Runnable>> miniHits = new ArrayList<>();
    private final List<Hit<Component>> miniTips = new ArrayList<>();
    /**
     * Mini-buttons by a fixed id, for tests and drivers to find buttons without matching labels.
     */
    private final Map<String, Rect> miniIds = new HashMap<>();

    /**
     * Inputs left undimmed while a search or list is shown; null when nothing is dimmed.
     */
    private @Nullable Set<InputConstants.Key> lit;

    public KeyAtlasScreen(Screen lastScreen) {
        super(Component.translatable("controls.keybinds.title"));
        this.lastScreen = lastScreen;
    }

    /**
     * False once after the classic screen was opened from here, so it is not replaced by this one;
     * true otherwise.
     */
    public static boolean takeReplaceFlag() {
        // This is a one-shot flag: it answers false once and then returns to true.
        if (openClassicNext) {
            openClassicNext = false;
            return false;
        }
        return true;
    }

    @Override
    protected void init() {
        int top = 5;
        int titleW = font.width(title);
        int searchMin = 90;

        // Short labels when the full bar does not fit; the title only when the bar still fits beside it.
        shortLabels = topBarWidth(titleW, false, true) + searchMin > width;
        // Decided with the short labels when those were chosen, so the title can still appear
        // beside a short bar.
        showTitle = topBarWidth(titleW, shortLabels, true) + searchMin <= width;

        int bx = showTitle ? MARGIN + titleW + 8 : MARGIN;
        Component languageLabel = languageLabel(shortLabels);
        // buttonWidth(label, min) is the label plus 12 pixels, but never under min. A 50-pixel
        // label with min 80 gets 80, and a 100-pixel one gets 112.
        int languageW = buttonWidth(languageLabel, shortLabels ? 40 : 80);
        languageButton = addRenderableWidget(Button.builder(languageLabel, b -> pickerOpen = !pickerOpen)
                .bounds(bx, top - 1, languageW, 18)
                .tooltip(Tooltip.create(Component.translatable("keyatlas.keyboard.tooltip")))
                .build());
        bx += languageW + 4;

        Component layoutLabel = layoutLabel(shortLabels);
        int layoutW = buttonWidth(layoutLabel, shortLabels ? 40 : 60);
        layoutButton = addRenderableWidget(Button.builder(layoutLabel, b -> cycleLayout())
                .bounds(bx, top - 1, layoutW, 18)
                .tooltip(Tooltip.create(Component.translatable("keyatlas.layout.tooltip")))
                .build());
        bx += layoutW + 4;

        // Sized for at least a two-digit count rather than the current one, so the row does not
        // reflow every time something is bound or cleared.
        int clashW = clashButtonWidth();
        clashButton = addRenderableWidget(Button.builder(clashLabel(), b -> toggleList())
                .bounds(bx, top - 1, clashW, 18)
                .tooltip(Tooltip.create(Component.translatable("keyatlas.clashes.tooltip")))
                .build());

        int searchX = bx + clashW + 8;
        // The box is at most 170 and at least 60 pixels wide, and is right-aligned. For example,
        // width 400 with search starting at 300 gives 94.
        int searchW = Math.max(60, Math.min(170, width - MARGIN - searchX));
        EditBox box = new EditBox(font, width - MARGIN - searchW, top, searchW, 16,
                search, Component.translatable("keyatlas.search"));
        Component hint = Component.translatable("keyatlas.search.hint");
        if (font.width(hint) > searchW - 8) {
            hint = Component.translatable("keyatlas.search.hint.short");
        }
        box.setHint(hint.copy().withStyle(EditBox.SEARCH_HINT_STYLE));
        // Input beyond 64 characters is refused.
        box.setMaxLength(64);
        box.setResponder(this::onSearchChanged);
        search = addRenderableWidget(box);

        // The bottom row is laid out right to left: Done, then Reset all, then Classic. x ends at
        // Classic's left edge.
        int y = height - 24;
        Component doneLabel = CommonComponents.GUI_DONE;
        Component resetLabel = Component.translatable("controls.resetAll");
        Component classicLabel = Component.translatable("keyatlas.classic");
        int doneW = Math.max(56, font.width(doneLabel) + 16);
        int resetW = Math.max(56, font.width(resetLabel) + 16);
        int classicW = Math.max(56, font.width(classicLabel) + 16);
        int x = width - MARGIN - doneW;
        addRenderableWidget(Button.builder(doneLabel, b -> onClose()).bounds(x, y, doneW, 20).build());
        x -= resetW + 4;
        resetAllButton = addRenderableWidget(Button.builder(resetLabel, b -> confirmResetAll())
                .bounds(x, y, resetW, 20).build());
        x -= classicW + 4;
        addRenderableWidget(Button.builder(classicLabel, b -> openClassic())
                .bounds(x, y, classicW, 20)
                .tooltip(Tooltip.create(Component.translatable("keyatlas.classic.tooltip")))
                .build());

        // The legend and status line stay left of the bottom buttons.
        legendRight = x - 8;

        // layoutPicture() uses the current width and height, so it runs here after every resize.
        // onSearchChanged also resets scroll.
        layoutPicture();
        onSearchChanged(box.getValue());
    }

    private int buttonWidth(Component label, int min) {
        return Math.max(min, font.width(label) + 12);
    }

    /**
     * The width {@link #init()} needs for the top bar, used to decide whether short labels and the
     * title fit.
     */
    private int topBarWidth(int titleW, boolean shortLabels, boolean withTitle) {
        int w = MARGIN + (withTitle ? titleW + 8 : 0);
        w += buttonWidth(languageLabel(shortLabels), shortLabels ? 40 : 80) + 4;
        w += buttonWidth(layoutLabel(shortLabels), shortLabels ? 40 : 60) + 4;
        w += clashButtonWidth() + 8 + MARGIN;
        return w;
    }

    private int clashButtonWidth() {
        // Measured as if there were at least 99 clashes. With 3 clashes the width still fits "99",
        // and with 150 it fits 150.
        int count = Math.max(99, bindings.size(Bindings.Tab.CLASHES));
        return Math.max(50, font.width(
                Component.translatable("keyatlas.clashes", count)) + 12);
    }

    private Component clashLabel() {
        int count = bindings.size(Bindings.Tab.CLASHES);
        Component label = Component.translatable("keyatlas.clashes", count);
        // Yellow while a list is open, red when there are clashes.
        if (tab != null) return label.copy().withStyle(ChatFormatting.YELLOW);
        return count > 0 ? label.copy().withStyle(ChatFormatting.RED) : label;
    }

    @Override
    public void added() {
        // The snapshot is retaken whenever the screen is shown again, for example after a dialog.
        refresh();
    }

    @Override
    public void removed() {
        // Saved on every way out, including Escape and the classic screen.
        minecraft.options.save();
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }

    private Component layoutLabel(boolean shortLabel) {
        Component name = Component.translatable("keyatlas.layout." + layout.id());
        return shortLabel ? name : Component.translatable("keyatlas.layout", name);
    }

    private void cycleLayout() {
        // rebuildWidgets() re-runs init(), since the label width and the picture change.
        layout = layout.next();
        AtlasConfig.setLayout(layout);
        rebuildWidgets();
    }

    /**
     * The chosen language's name, or the detected one marked as automatic; the long form adds a
     * prefix.
     */
    private Component languageLabel(boolean shortLabel) {
        Component name = language == null
                ? Component.translatable("keyatlas.keyboard.auto", languageName(detected))
                : languageName(language);
        return shortLabel ? name : Component.translatable("keyatlas.keyboard", name);
    }

    private static Component languageName(KeyboardLanguage language) {
        return Component.translatable("keyatlas.lang." + language.id());
    }

    /**
     * The language the captions print: the chosen one, or else the detected one.
     */
    public KeyboardLanguage effectiveLanguage() {
        return language != null ? language : detected;
    }

    /**
     * The physical shape of that language's keyboard, which decides the caps drawn.
     */
    public KeyShape shape() {
        return effectiveLanguage().shape();
    }

    /**
     * Sets the keyboard language, or null to follow the detected one, closes the picker and saves
     * the choice.
     */
    public void setLanguage(@Nullable KeyboardLanguage value) {
        language = value;
        pickerOpen = false;
        AtlasConfig.setLanguage(value);
        // Labels and button widths depend on the language.
        rebuildWidgets();
    }

    public boolean pickerOpen() {
        return pickerOpen;
    }

    /**
     * What the system calls this key, or null unless that name is a single character.
     */
    private static @Nullable String systemKeyName(int scancode) {
        // Code points are counted, so a character outside the basic plane still counts as one.
        String name = InputConstants.Type.KEYBOARD.getOrCreate(scancode).getDisplayName().getString();
        return name.codePointCount(0, name.length()) == 1 ? name : null;
    }

    /**
     * Computes the geometry of the keyboard picture, the chip row and the details panel.
     */
    private void layoutPicture() {
        int bodyTop = 28;
        int bodyBottom = height - 28;
        int bodyH = bodyBottom - bodyTop;
        boolean chips = !offLayoutKeys().isEmpty();
        int chipsH = chips ? 13 : 0;
        // The picture gets at most three fifths of the body, leaving room for the details panel.
        int pictureMaxH = (int) Math.max(40, Math.min(bodyH * 0.60, bodyH - 66 - chipsH));
        // One unit drives key size, letter size, and mouse size, so they shrink together.
        unit = PictureFit.unit(width - 12 - 8, pictureMaxH - 8, layout);

        kbW = Math.round(layout.width() * unit);
        kbH = Math.round(layout.height() * unit);
        // This mouse region must match regionW in drawMouse and the chip limit in drawChips.
        int mouseW = Math.round(PictureFit.MOUSE_UNITS * unit);
        // The keyboard and the mouse are centred together as one picture.
        kbX = (width - (kbW + mouseW)) / 2;
        kbY = bodyTop + 4;
        mouseRegionX = kbX + kbW;

        int pictureBottom = kbY + kbH + 4;
        board = new Rect(kbX - 4, kbY - 4, kbW + mouseW + 6, kbH + 8);
        chipsY = chips ? pictureBottom + 3 : -1;
        int detailsTop = pictureBottom + chipsH + 5;
        details = new Rect(MARGIN, detailsTop, width - 12, Math.max(30, bodyBottom - detailsTop));
    }

    /**
     * A change arrived from outside the screen.
     */
    public void bindingsChanged() {
        refresh();
    }

    /**
     * The snapshot is taken first, and the focus and mod filter are checked against it. Results
     * and the clash label come next. Layout is last, because the set of off-layout keys may have
     * changed.
     */
    private void refresh() {
        bindings = Bindings.snapshot();
        if (focusAction != null && !bindings.all().contains(focusAction)) {
            focusAction = null;
        }
        if (modFilter != null && !bindings.mods().contains(modFilter)) {
            modFilter = null;
        }
        if (search != null) onSearchChanged(search.getValue());
        if (clashButton != null) clashButton.setMessage(clashLabel());
        // The width is zero before the first init().
        if (width > 0) layoutPicture();
    }

    /**
     * Rebuilds the key lookup, saves the options and refreshes the screen after a binding change.
     */
    private void applyChanges() {
        // Every binding change ends here, so the live lookup, the saved options and the snapshot
        // agree.
        KeyMapping.resetMapping();
        minecraft.options.save();
        refresh();
    }

    private void onSearchChanged(String text) {
        results = bindings.search(text);
        scroll = 0;
    }

    private boolean searching() {
        // Whitespace alone does not count as a search.
        return search != null && !search.getValue().isBlank();
    }

    private void showStatus(Component message) {
        status = message;
        statusUntil = Util.getMillis() + 4000;
    }

    public InputConstants.@Nullable Key selected() {
        return selected;
    }

    public @Nullable KeyMapping rebinding() {
        return rebinding;
    }

    public Bindings bindings() {
        return bindings;
    }

    public @Nullable EditBox searchBox() {
        return search;
    }

    public List<KeyMapping> searchResults() {
        return results;
    }

    public KeyboardLayout layout() {
        return layout;
    }

    public Bindings.@Nullable Tab tab() {
        return tab;
    }

    public @Nullable String modFilter() {
        return modFilter;
    }

    public List<KeyMapping> listRows() {
        return tab == null ? List.of() : bindings.list(tab, modFilter);
    }

    public boolean canUndo() {
        return !undo.isEmpty();
    }

    public boolean swapOffered() {
        return !swapPartners().isEmpty();
    }

    public @Nullable Component status() {
        return Util.getMillis() < statusUntil ? status : null;
    }

    // --- State transitions ---

    public void select(InputConstants.Key key) {
        // Scroll resets only when the selection changes.
        if (!key.equals(selected)) scroll = 0;
        selected = key;
        if (focusAction != null && !Bindings.keyOf(focusAction).equals(key)) {
            focusAction = null;
        }
        // A key with no cap on the layout needs a chip, and the old selection's chip may go away;
        // either may change the picture's geometry.
        if (chipsY >= 0 || key.getType() == InputConstants.Type.KEYBOARD
                && !layout.contains(shape(), key.getValue())) {
            layoutPicture();
        }
    }

    public void deselect() {
        selected = null;
        focusAction = null;
        scroll = 0;
        // An off-layout chip for the old selection may go away.
        layoutPicture();
    }

    /**
     * An unbound mapping only becomes the focused row; the selection stays and nothing flashes.
     */
    public void reveal(KeyMapping mapping) {
        focusAction = mapping;
        if (!mapping.isUnbound()) {
            InputConstants.Key key = Bindings.keyOf(mapping);
            if (!key.equals(selected)) {
                selected = key;
                // Same rule as select(): an off-layout key needs its chip, an old one may go away.
                if (chipsY >= 0 || key.getType() == InputConstants.Type.KEYBOARD
                        && !layout.contains(shape(), key.getValue())) {
                    layoutPicture();
                }
            }
            revealUntil = Util.getMillis() + 1200;
        }
    }

    // --- Filters ---

    /**
     * Opens a list tab; {@code null} closes the list.
     */
    public void openList(Bindings.@Nullable Tab value) {
        tab = value;
        scroll = 0;
        // A leftover search would take over the panel from the list.
        if (value != null && search != null && !search.getValue().isEmpty()) {
            search.setValue("");
        }
        if (clashButton != null) clashButton.setMessage(clashLabel());
    }

    private void toggleList() {
        openList(tab == null ? Bindings.Tab.CLASHES : null);
    }

    /**
     * Steps the mod filter through All and then each mod.
     */
    public void cycleMod(boolean backwards) {
        List<String> mods = bindings.mods();
        // indexOf returns -1 for a name missing from the list, the same index All uses.
        int index = modFilter == null ? -1 : mods.indexOf(modFilter);
        int count = mods.size() + 1; // Spare index for All.
        // Index -1 stands for All and the list is treated as a ring of mods.size() + 1 slots. With
        // mods [a, b, c] the count is 4. Forward from All gives floorMod(1, 4) - 1 = 0, which is
        // a. Forward from c gives floorMod(4, 4) - 1 = -1, which is All. Backwards from All gives
        // floorMod(-1, 4) - 1 = 2, which is c. A filter no longer in the list also yields index -1
        // and counts as All.
        int next = Math.floorMod(index + 1 + (backwards ? -1 : 1), count) - 1;
        modFilter = next < 0 ? null : mods.get(next);
        scroll = 0;
    }

    // --- Rebinding ---

    public void beginRebind(KeyMapping mapping) {
        rebinding = mapping;
        pendingModifier = null;
        focusAction = mapping;
        // Keys now mean the new binding, so the search box must not keep focus.
        if (search != null) search.setFocused(false);
        setFocused(null);
    }

    public void cancelRebind() {
        rebinding = null;
        pendingModifier = null;
    }

    /**
     * Commits the new binding, records it for undo and offers a swap when the move took a key
     * from other actions.
     */
    private void finishRebind(InputConstants.Key key, InputConstants.@Nullable Key modifier) {
        // The old binding is saved and pushed before anything changes, so undo can restore it.
        // remember() clears any swap offer, which is why the new offer is built only at the end of
        // this method.
        KeyMapping mapping = rebinding;
        if (mapping == null) return;
        Saved before = save(mapping);
        remember(List.of(before));

        platform.bind(mapping, key, modifier);
        rebinding = null;
        pendingModifier = null;
        applyChanges();
        focusAction = mapping;
        // Selecting runs after applyChanges(), so the off-layout check and the chip row see the
        // new snapshot.
        select(key);
        revealUntil = Util.getMillis() + 900;
        // Offered only when the binding actually changed and the action had a key before.
        boolean moved = !before.key.equals(key)
                || !Objects.equals(before.modifier, platform.modifierName(mapping));
        swap = moved && !before.key.equals(InputConstants.UNKNOWN)
                ? new SwapOffer(mapping, before, key)
                : null;
    }

    /**
     * Binds the action of a row to the given key, without a modifier.
     */
    private void bindTo(KeyMapping mapping, InputConstants.Key key) {
        // No modifier and no selection change; only the focused row moves.
        remember(List.of(save(mapping)));
        platform.bind(mapping, key, null);
        applyChanges();
        focusAction = mapping;
    }

    private void resetOne(KeyMapping mapping) {
        remember(List.of(save(mapping)));
        platform.resetToDefault(mapping);
        applyChanges();
    }

    private void clearOne(KeyMapping mapping) {
        remember(List.of(save(mapping)));
        platform.bind(mapping, InputConstants.UNKNOWN, null);
        applyChanges();
    }

    /**
     * Resets every binding to its default, as one undo step.
     */
    public void resetAll() {
        // Only non-default mappings are saved, since restoring the others would change nothing.
        List<Saved> step = new ArrayList<>();
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (!mapping.isDefault()) step.add(save(mapping));
        }
        remember(step);
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            platform.resetToDefault(mapping);
        }
        applyChanges();
    }

    private void confirmResetAll() {
        // The dialog returns to this screen either way, and added() then refreshes the snapshot.
        minecraft.setScreen(new ConfirmScreen(yes -> {
            if (yes) resetAll();
            minecraft.setScreen(this);
        }, Component.translatable("keyatlas.reset_all.title"),
                Component.translatable("keyatlas.reset_all.message")));
    }

    /**
     * Opens the vanilla key binds screen, which must not be replaced by this one.
     */
    private void openClassic() {
        // The flag is set before switching, so the next takeReplaceFlag() call lets the classic
        // screen stay.
        openClassicNext = true;
        minecraft.setScreen(new KeyBindsScreen(this, minecraft.options));
    }

    // --- Undo ---

    public void undo() {
        // A step holds every mapping one action changed, so a single undo reverts a whole reset,
        // paste or swap. bindExact restores the exact saved key and modifier.
        List<Saved> step = undo.pollFirst();
        if (step == null) return;
        for (Saved saved : step) {
            platform.bindExact(saved.mapping, saved.key, saved.modifier);
        }
        // A swap offer no longer applies after an undo.
        swap = null;
        applyChanges();
        showStatus(Component.translatable("keyatlas.undo.done"));
    }

    private Saved save(KeyMapping mapping) {
        return new Saved(mapping, Bindings.keyOf(mapping), platform.modifierName(mapping),
                mapping.getTranslatedKeyMessage());
    }

    private void remember(List<Saved> step) {
        // Any fresh change supersedes an older swap offer.
        swap = null;
        // An empty step, such as resetting when nothing differs from default, adds no undo entry
        // but still clears the swap offer.
        if (step.isEmpty()) return;
        // The step is copied into an immutable list, so later edits to the caller's list cannot
        // alter history. Steps past UNDO_LIMIT are dropped from the oldest end.
        undo.addFirst(List.copyOf(step));
        while (undo.size() > UNDO_LIMIT) undo.removeLast();
    }

    /**
     * The actions the last rebind clashes with on its new key, while that key is selected.
     */
    private List<KeyMapping> swapPartners() {
        // The offer applies only while its new key is still selected and the moved action is still
        // bound there. Actions that share the key without clashing are not partners.
        SwapOffer offer = swap;
        if (offer == null || !offer.to.equals(selected)
                || !Bindings.keyOf(offer.moved).equals(offer.to)) {
            return List.of();
        }
        List<KeyMapping> out = new ArrayList<>();
        for (KeyMapping other : bindings.on(offer.to)) {
            if (other != offer.moved && Bindings.clash(offer.moved, other)) out.add(other);
        }
        return out;
    }

    public void swap() {
        SwapOffer offer = swap;
        List<KeyMapping> partners = swapPartners();
        if (offer == null || partners.isEmpty()) return;
        List<Saved> step = new ArrayList<>();
        for (KeyMapping other : partners) step.add(save(other));
        remember(step);
        // Partners take the moved action's old key and modifier. The moved action is not part of
        // this undo step, because its own rebind was recorded as an earlier step.
        for (KeyMapping other : partners) {
            platform.bindExact(other, offer.from.key, offer.from.modifier);
        }
        applyChanges();
        // Names the first moved action and its new key.
        KeyMapping first = partners.getFirst();
        showStatus(Component.translatable("keyatlas.swap.done", bindings.name(first),
                first.getTranslatedKeyMessage()));
    }

    // --- Profiles ---

    public void copyProfile() {
        // Only changed bindings whose names the codec can write are copied, stored by key name.
        List<ProfileCodec.Entry> entries = new ArrayList<>();
        for (KeyMapping mapping : bindings.all()) {
            if (mapping.isDefault() || !ProfileCodec.writable(mapping.getName())) continue;
            entries.add(new ProfileCodec.Entry(mapping.getName(),
                    Bindings.keyOf(mapping).getName(), platform.modifierName(mapping)));
        }
        // Saying so is better than leaving a clipboard that quietly holds nothing.
        if (entries.isEmpty()) {
            showStatus(Component.translatable("keyatlas.copy.nothing"));
            return;
        }
        String text = ProfileCodec.encode(entries);
        if (testClipboard != null) testClipboard.set(text);
        else minecraft.keyboardHandler.setClipboard(text);
        showStatus(Component.translatable("keyatlas.copy.done", entries.size()));
    }

    public void pasteProfile() {
        pasteProfile(true);
    }

    /**
     * @param ask whether to show a confirmation before applying; tests pass false.
     */
    public void pasteProfile(boolean ask) {
        // When testClipboard is set, both copy and paste use it in place of the system clipboard.
        String clipboard = testClipboard != null
                ? testClipboard.get() : minecraft.keyboardHandler.getClipboard();
        // Decoding may return null for text it cannot read; that is treated like an empty profile.
        List<ProfileCodec.Entry> entries = ProfileCodec.decode(clipboard);
        if (entries == null || entries.isEmpty()) {
            showStatus(Component.translatable("keyatlas.paste.none"));
            return;
        }
        Map<String, KeyMapping> byName = new HashMap<>();
        // Names come from every key mapping in the options. If two share a name, the later one
        // wins.
        for (KeyMapping mapping : minecraft.options.keyMappings) byName.put(mapping.getName(), mapping);
        List<Change> changes = new ArrayList<>();
        int missing = 0;
        // An entry counts as missing when its action or key is unknown. Modifiers are dropped on
        // platforms without them. Entries that match the current binding are skipped. If one
        // action appears twice, both changes are applied in order and the last wins.
        for (ProfileCodec.Entry entry : entries) {
            KeyMapping mapping = byName.get(entry.name());
            InputConstants.Key key = keyByName(entry.key());
            if (mapping == null || key == null) {
                missing++;
                continue;
            }
            String modifier = platform.supportsModifiers() ? entry.modifier() : null;
            if (key.equals(Bindings.keyOf(mapping))
                    && Objects.equals(modifier, platform.modifierName(mapping))) continue;
            changes.add(new Change(mapping, key, modifier));
        }
        if (changes.isEmpty()) {
            showStatus(Component.translatable("keyatlas.paste.same"));
            return;
        }
        if (!ask) {
            applyPaste(changes);
            return;
        }
        // Paste changes many bindings at once, so it asks first and names the count.
        minecraft.setScreen(new ConfirmScreen(yes -> {
            if (yes) applyPaste(changes);
            minecraft.setScreen(this);
        }, Component.translatable("keyatlas.paste.title"),
                missing == 0
                        ? Component.translatable("keyatlas.paste.message", changes.size())
                        : Component.translatable("keyatlas.paste.message.skipped",
                        changes.size(), missing)));
    }

    /**
     * Every mapping is saved before any is bound, so one undo step restores the state from before
     * the paste.
     */
    private void applyPaste(List<Change> changes) {
        List<Saved> step = new ArrayList<>();
        for (Change change : changes) step.add(save(change.mapping));
        remember(step);
        for (Change change : changes) {
            platform.bindExact(change.mapping, change.key, change.modifier);
        }
        applyChanges();
        showStatus(Component.translatable("keyatlas.paste.done", changes.size()));
    }

    private static InputConstants.@Nullable Key keyByName(String name) {
        // The name of the unbound key maps straight to UNKNOWN. Any other name getKey rejects with
        // an exception yields null, which the caller counts as missing.
        if (InputConstants.UNKNOWN.getName().equals(name)) return InputConstants.UNKNOWN;
        try {
            return InputConstants.getKey(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // --- Input ---

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The order matters. The picker comes first, then rebinding, so keys become bindings
        // before the search box can see them. Then come the search box, Escape, the shortcuts, and
        // finally inspection.
        InputConstants.Key key = InputConstants.getKey(event);

        // The open picker swallows every key; Escape closes only it.
        if (pickerOpen) {
            if (event.isEscape()) pickerOpen = false;
            return true;
        }

        if (rebinding != null) {
            if (event.isEscape()) {
                cancelRebind();
            } else {
                // Unknown keys cannot be bound.
                if (key.equals(InputConstants.UNKNOWN)) return true;
                // Only the first modifier is held back. A second, different modifier falls through
                // to the next branch and becomes the key, with the first one as its modifier. Key
                // repeat of the pending modifier itself is equal to it and is ignored.
                if (pendingModifier == null && platform.supportsModifiers()
                        && platform.isModifierKey(key)) {
                    // A modifier waits for the next key; released alone, it becomes the binding.
                    pendingModifier = key;
                } else if (!key.equals(pendingModifier)) {
                    finishRebind(key, pendingModifier);
                }
            }
            return true;
        }
        if (search != null && search.isFocused()) {
            // Escape leaves the search box instead of closing the screen; Enter reveals the first result.
            if (event.isEscape()) {
                search.setFocused(false);
                setFocused(null);
            } else if (event.isConfirmation() && !results.isEmpty()) {
                reveal(results.getFirst());
            } else {
                search.keyPressed(event);
            }
            return true;
        }
        if (event.isEscape()) {
            if (tab != null) {
                openList(null);
            } else {
                onClose();
            }
            return true;
        }
        // Ctrl+F focuses the search box.
        if (event.hasControlDownWithQuirk() && event.shortcutKey() == 'f'
                && search != null) {
            setFocused(search);
            return true;
        }
        // Ctrl+Z undoes the last step.
        if (event.hasControlDownWithQuirk() && event.shortcutKey() == 'z' && canUndo()) {
            undo();
            return true;
        }
        // Added before inspect() so the cap draws pressed on the same frame it becomes selected.
        held.add(key);
        // A modifier pressed on its way to a shortcut or a shift-click selects nothing and keeps
        // the list open; its cap can still be clicked.
        if (!platform.isModifierKey(key)) inspect(key);
        return true;
    }

    private void inspect(InputConstants.Key key) {
        // Inspecting a key closes any open list.
        if (tab != null) openList(null);
        select(key);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        InputConstants.Key key = InputConstants.getKey(event);
        // Removed before the rebind check, so a modifier bound on release does not stay drawn
        // pressed.
        held.remove(key);
        // Releasing the pending modifier without another key binds the modifier itself.
        if (rebinding != null && key.equals(pendingModifier)) {
            finishRebind(key, null);
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // While rebinding, typed characters must not reach the search box.
        if (rebinding == null && search != null && search.isFocused()) {
            // Any other typed character is consumed, so nothing else on the screen reacts to
            // typing.
            return search.charTyped(event);
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        int button = event.button();
        boolean left = button == 0;
        shiftClick = event.hasShiftDown();

        // While the picker is open it takes every click.
        if (pickerOpen) {
            // Any click other than the left button is swallowed while the picker is open.
            if (!left) return true;
            for (Hit<KeyboardLanguage> hit : pickerHits) {
                if (hit.rect.contains(mx, my)) {
                    setLanguage(hit.value);
                    return true;
                }
            }
            if (pickerAutoRect.contains(mx, my)) {
                setLanguage(null);
                return true;
            }
            // The language button itself toggles the picker closed.
            if (languageButton != null && languageButton.isMouseOver(mx, my)) {
                // The button's own handler flips pickerOpen back to false.
                return super.mouseClicked(event, doubleClick);
            }
            // A click inside the picker that misses every row leaves it open.
            if (!pickerRect.contains(mx, my)) pickerOpen = false;
            return true;
        }

        if (rebinding != null) {
            if (!left) {
                // Any other mouse button becomes the new binding.
                finishRebind(mouse(button), pendingModifier);
                return true;
            }
            // The button row is recreated each frame, so it is asked directly.
            for (Hit<Runnable> hit : miniHits) {
                if (hit.rect.contains(mx, my)) {
                    hit.value.run();
                    return true;
                }
            }
            for (Hit<InputConstants.Key> hit : inputHits) {
                // The Escape cap is never bound by clicking.
                if (hit.rect.contains(mx, my) && hit.value.getValue() != KeyboardLayout.ESCAPE) {
                    // The pending modifier's own cap binds it alone, as its key does.
                    finishRebind(hit.value, hit.value.equals(pendingModifier) ? null : pendingModifier);
                    return true;
                }
            }
            // Everything else stays inert while rebinding.
            return true;
        }

        if (!left) {
            // Other mouse buttons inspect themselves, as a pressed key does.
            InputConstants.Key key = mouse(button);
            held.add(key);
            inspect(key);
            return true;
        }
        // Widgets get the click first.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // A click that reaches nothing still takes focus out of the box.
        if (search != null && search.isFocused()) {
            search.setFocused(false);
            setFocused(null);
        }

        // Mini-buttons first because they sit on top of rows.
        for (Hit<Runnable> hit : miniHits) {
            if (hit.rect.contains(mx, my)) {
                hit.value.run();
                return true;
            }
        }
        // Then the inputs, then rows; an empty spot on the board deselects.
        for (Hit<InputConstants.Key> hit : inputHits) {
            if (hit.rect.contains(mx, my)) {
                inspect(hit.value);
                return true;
            }
        }
        for (Hit<KeyMapping> hit : rowHits) {
            if (hit.rect.contains(mx, my)) {
                reveal(hit.value);
                return true;
            }
        }
        // An empty board spot deselects only when something is selected; otherwise the click goes
        // unhandled.
        if (board.contains(mx, my) && selected != null) {
            deselect();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        held.remove(mouse(event.button()));
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (details.contains(x, y)) {
            // One row per notch, whatever the scroll amount, so 3.0 and 1.0 both move 22 pixels.
            // The upper bound is applied when the panel is drawn.
            scroll = Math.max(0, scroll - (int) Math.signum(scrollY) * ROW_H);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Hit areas are rebuilt from scratch every frame, so clicks and the test lookups use the
        // rectangles of the last drawn frame.
        inputHits.clear();
        rowHits.clear();
        miniHits.clear();
        miniTips.clear();
        miniIds.clear();
        // Reset all is enabled only while some binding differs from its default.
        if (resetAllButton != null) resetAllButton.active = bindings.anyChanged();
        dropReleasedKeys();
        // lit must be computed before drawing, because drawInput and drawExtension read it.
        lit = litInputs();

        if (showTitle) {
            g.text(font, title, MARGIN, 9, TEXT, true);
        }

        drawBoard(g, mouseX, mouseY);
        drawDetails(g, mouseX, mouseY);
        drawLegend(g);

        // Widgets are drawn after the board and panel so they sit on top. The picker is drawn
        // after the widgets so it covers them.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        if (pickerOpen) {
            drawPicker(g, mouseX, mouseY);
        } else {
            drawHoverTooltip(g, mouseX, mouseY);
        }
    }

    /**
     * A release swallowed by another screen never reaches us, so held keyboard keys are checked
     * against their real state each frame.
     */
    private void dropReleasedKeys() {
        held.removeIf(key -> {
            // Mouse buttons are never dropped here; they leave the held set only through
            // mouseReleased. A key whose state cannot be read counts as released.
            if (key.getType() != InputConstants.Type.KEYBOARD) return false;
            try {
                return !InputConstants.isKeyDown(key.getValue());
            } catch (RuntimeException e) {
                return true;
            }
        });
    }

    /**
     * The keys of the search results or list rows, which stay undimmed. Null when not rebinding
     * and neither a search nor a list is shown, or while rebinding.
     */
    private @Nullable Set<InputConstants.Key> litInputs() {
        // Every key stays lit while rebinding.
        if (rebinding != null) return null;
        List<KeyMapping> shown;
        if (searching()) shown = results;
        else if (tab != null) shown = listRows();
        else return null;
        Set<InputConstants.Key> out = new HashSet<>();
        // Unbound rows add nothing, so their keys stay dimmed.
        for (KeyMapping m : shown) if (!m.isUnbound()) out.add(Bindings.keyOf(m));
        return out;
    }

    private void drawPicker(GuiGraphicsExtractor g, int mx, int my) {
        pickerHits.clear();
        // Drawn as a layer of its own, above the board and widgets.
        g.nextStratum();

        KeyboardLanguage[] all = KeyboardLanguage.values();

        // Every column is as wide as the widest row.
        int rowH = 12;
        int colW = 0;
        for (KeyboardLanguage language : all) {
            colW = Math.max(colW, font.width(pickerText(language)) + 10);
        }
        // Up to three columns, as many as the screen width allows.
        int cols = Math.max(1, Math.min(3, (width - 12 - 8) / colW));
        // This rounds up, so 10 languages in 3 columns take 4 rows.
        int rows = (all.length + cols - 1) / cols;
        int w = cols * colW + 8;
        int h = 18 + rows * rowH + 6;
        // Under its own button where possible, kept on screen.
        int x = languageButton != null
                ? Math.max(MARGIN, Math.min(languageButton.getX(), width - MARGIN - w)) : MARGIN;
        int y = 24;
        pickerRect = new Rect(x, y, w, h);
        g.fill(x, y, x + w, y + h, 0xF0101216);
        g.outline(x, y, w, h, 0xFF8A909A);

        // The automatic row sits alone above the languages.
        String auto = Component.translatable("keyatlas.keyboard.auto", languageName(detected))
                .getString();
        pickerAutoRect = new Rect(x + 4, y + 4, w - 8, rowH);
        pickerRow(g, pickerAutoRect, auto, language == null, mx, my);
        g.fill(x + 4, y + 17, x + w - 4, y + 18, 0xFF3A3F48);

        for (int i = 0; i < all.length; i++) {
            // Filled column by column: i / rows is the column and i % rows the row. With 4 rows, i
            // = 5 lands in column 1, row 1.
            Rect r = new Rect(x + 4 + i / rows * colW, y + 20 + i % rows * rowH, colW - 2, rowH);
            pickerRow(g, r, pickerText(all[i]), all[i] == language, mx, my);
            pickerHits.add(new Hit<>(r, all[i]));
        }
    }

    /**
     * A picker row's text: the language name and its keyboard shape.
     */
    private String pickerText(KeyboardLanguage language) {
        return languageName(language).getString() + "  "
                + Component.translatable("keyatlas.shape." + language.shape().name().toLowerCase(Locale.ROOT)).getString();
    }

    private void pickerRow(GuiGraphicsExtractor g, Rect r, String text, boolean chosen, int mx, int my) {
        if (r.contains(mx, my)) {
            g.fill(r.x, r.y, r.x + r.w, r.y + r.h, 0x30FFFFFF);
        }
        if (chosen) {
            g.fill(r.x, r.y, r.x + r.w, r.y + r.h, 0x28FFD866);
            g.fill(r.x, r.y, r.x + 2, r.y + r.h, GOLD);
        }
        g.text(font, text, r.x + 5, r.y + 2, chosen ? GOLD : TEXT, false);
    }

    // --- Keyboard board ---

    private void drawBoard(GuiGraphicsExtractor g, int mx, int my) {
        Rect b = board;
        g.fill(b.x, b.y, b.x + b.w, b.y + b.h, BOARD);
        g.outline(b.x, b.y, b.w, b.h, BOARD_EDGE);

        List<KeyboardLayout.KeyCap> caps = layout.caps(shape());

        // Labels in the same group share the smallest scale any of them needs, so similar caps
        // print at one size.
        Map<String, Float> groupScale = new HashMap<>();
        for (KeyboardLayout.KeyCap cap : caps) {
            InputConstants.Key key = InputConstants.Type.KEYBOARD.getOrCreate(cap.scancode());
            String label = capLabel(key);
            Rect top = capRect(cap.x(), cap.y(), cap.w(), cap.h());
            float s = TextFit.scale(font.width(label), labelRoom(top, bindings.count(key)));
            groupScale.merge(TextFit.group(label), s, Math::min);
        }

        for (KeyboardLayout.KeyCap cap : caps) {
            InputConstants.Key key = InputConstants.Type.KEYBOARD.getOrCreate(cap.scancode());
            String label = capLabel(key);
            Rect top = capRect(cap.x(), cap.y(), cap.w(), cap.h());
            // Never null, because the first pass merged a scale for every label drawn here.
            drawInput(g, key, top, label, groupScale.get(TextFit.group(label)), mx, my);
            // The second piece of a two-part key belongs to the same key.
            if (cap.hasExtension()) {
                drawExtension(g, key, top, capRect(cap.ex(), cap.ey(), cap.ew(), cap.eh()), mx, my);
            }
        }

        drawMouse(g, mx, my);
        drawChips(g, mx, my);
    }

    /**
     * The screen-space rectangle a key's slot units map to. Sizes are computed edge to edge before
     * the gap is taken off, so adjacent slots stay one pixel apart at every window size.
     */
    private Rect capRect(float ux, float uy, float uw, float uh) {
        // Each edge is rounded on its own and the size is the difference of two rounded edges,
        // less one pixel. For example, with unit 13, a slot at 1.5 units that is 1 unit wide
        // starts at round(19.5) = 20 and gets width round(32.5) - 20 - 1 = 12. The next slot, at
        // 2.5 units, then starts at 33, so exactly one pixel column stays free between them.
        int x = kbX + Math.round(ux * unit);
        int y = kbY + Math.round(uy * unit);
        int w = Math.round((ux + uw) * unit) - Math.round(ux * unit) - 1;
        int h = Math.round((uy + uh) * unit) - Math.round(uy * unit) - 1;
        return new Rect(x, y, w, h);
    }

    /**
     * The second piece of a two-part key, drawn joined to the main cap and sharing its state.
     */
    private void drawExtension(GuiGraphicsExtractor g, InputConstants.Key key, Rect top, Rect er, int mx, int my) {
        // The second piece records its own hit area, so clicks on it select the key. drawInput ran
        // first for the main cap, so centreOfInput still finds the main cap.
        inputHits.add(new Hit<>(er, key));
        int s = InputState.of(bindings.count(key)).ordinal();
        // Starts just above the main cap's bottom edge so the two faces join.
        int joinY = top.y + top.h - 3;
        int bottom = er.y + er.h;
        g.fill(er.x, joinY, er.x + er.w, bottom, SIDE[s]);
        g.fill(er.x, joinY, er.x + er.w, bottom - 2, FACE[s]);

        // Hovering either piece highlights the whole key.
        if (er.contains(mx, my) || top.contains(mx, my)) {
            g.fill(er.x + 1, joinY, er.x + er.w - 1, bottom - 3, 0x28FFFFFF);
        }

        g.fill(er.x, joinY, er.x + 1, bottom - 2, RIM[s]);
        g.fill(er.x + er.w - 1, joinY, er.x + er.w, bottom - 2, RIM[s]);
        g.fill(er.x, bottom - 3, er.x + er.w, bottom - 2, RIM[s]);

        // Selection and dimming cover both pieces, since they are one key.
        if (key.equals(selected)) {
            g.fill(er.x - 1, joinY + 2, er.x, bottom - 1, GOLD);
            g.fill(er.x + er.w, joinY + 2, er.x + er.w + 1, bottom - 1, GOLD);
            g.fill(er.x - 1, bottom - 2, er.x + er.w + 1, bottom - 1, GOLD);
        } else if (lit != null && !lit.contains(key)) {
            g.fill(er.x, joinY, er.x + er.w, bottom, DIM);
        }
    }

    /**
     * The mouse beside the keyboard: buttons, wheel, side buttons and the extra buttons below.
     */
    private void drawMouse(GuiGraphicsExtractor g, int mx, int my) {
        int u = unit;
        int regionW = Math.round(PictureFit.MOUSE_UNITS * u);
        int bw = Math.round(2.3F * u);
        int bh = Math.round(3.5F * u);
        int extraH = Math.max(9, Math.round(0.8F * u));
        int bx = mouseRegionX + (regionW - bw) / 2 + Math.round(0.2F * u);
        // The body and the extra row below it are centred on the keyboard's height, at least 2
        // pixels below its top.
        int by = kbY + Math.max(2, (kbH - bh - extraH - 4) / 2);
        int topH = Math.round(1.35F * u);
        int r = Math.max(2, u / 5);

        // The cable, from the board's top edge down to the body.
        int cx = bx + bw / 2;
        g.fill(cx, board.y + 1, cx + 1, by, 0xFF3A3E46);

        roundRect(g, bx, by, bw, bh, r, 0xFF4A4E57);
        roundRect(g, bx + 1, by + 1, bw - 2, bh - 2, r - 1, 0xFF2C2F35);
        g.fill(bx + r, by + bh - 3, bx + bw - r, by + bh - 1, 0xFF1D1F23);

        int ww = Math.max(7, Math.round(0.55F * u));
        int wh = Math.max(9, Math.round(0.9F * u));
        // The two top buttons share what the wheel leaves.
        int sideW = (bw - 2 - ww - 4) / 2;
        Rect leftRect = new Rect(bx + 1, by + 1, sideW, topH - 1);
        Rect rightRect = new Rect(bx + bw - 1 - sideW, by + 1, sideW, topH - 1);
        drawInput(g, mouse(0), leftRect, mouseLabel(0), null, mx, my);
        drawInput(g, mouse(1), rightRect, mouseLabel(1), null, mx, my);

        // Divider under the top buttons, then the wheel between them.
        g.fill(bx + 1, by + topH, bx + bw - 1, by + topH + 1, 0xFF4A4E57);
        drawInput(g, mouse(2), new Rect(bx + (bw - ww) / 2, by + Math.max(2, (topH - wh) / 2 + 1), ww, wh), mouseLabel(2), null, mx, my);

        // Side buttons on the left edge, button 5 (value 4) above button 4 (value 3).
        int sw = Math.max(8, Math.round(0.5F * u));
        int sh = Math.max(9, Math.round(0.62F * u));
        int sy = by + topH + Math.round(0.3F * u);
        drawInput(g, mouse(4), new Rect(bx - sw, sy, sw, sh), mouseLabel(4), null, mx, my);
        drawInput(g, mouse(3), new Rect(bx - sw, sy + sh + 2, sw, sh), mouseLabel(3), null, mx, my);

        // Extra buttons in a row centred under the body.
        int ew = Math.max(9, Math.round(0.72F * u));
        // The centring term assumes three buttons with two 2-pixel gaps, matching the length of
        // EXTRA_MOUSE.
        int ex = bx + (bw - (ew * 3 + 4)) / 2;
        int ey = by + bh + 4;
        for (int i = 0; i < EXTRA_MOUSE.length; i++) {
            int b = EXTRA_MOUSE[i];
            drawInput(g, mouse(b), new Rect(ex + i * (ew + 2), ey, ew, extraH), mouseLabel(b), null, mx, my);
        }
    }

    private static void roundRect(GuiGraphicsExtractor g, int x, int y, int w, int h, int r, int color) {
        // The radius is clamped to half the shorter side. Each column i of the corners is inset r
        // - i rows, so r = 3 insets the outer columns by 3, 2 and 1.
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        g.fill(x + r, y, x + w - r, y + h, color);
        for (int i = 0; i < r; i++) {
            int inset = r - i;
            g.fill(x + i, y + inset, x + i + 1, y + h - inset, color);
            g.fill(x + w - i - 1, y + inset, x + w - i, y + h - inset, color);
        }
    }

    /**
     * Keys the picture has no cap for, drawn as chips below the board.
     */
    private void drawChips(GuiGraphicsExtractor g, int mx, int my) {
        // The chip row's room is decided in layoutPicture(). Without it nothing is drawn, even if
        // off-layout keys have appeared since.
        if (chipsY < 0) return;
        List<InputConstants.Key> keys = offLayoutKeys();
        if (keys.isEmpty()) return;
        Component label = Component.translatable("keyatlas.off_layout");
        int x = kbX;
        drawScaled(g, label.getString(), x, chipsY + 3, SMALL, TEXT_DIM, false);
        x += Math.round(font.width(label) * SMALL) + 4;
        // Chips may run as far right as the mouse region's right edge.
        int limit = kbX + kbW + Math.round(PictureFit.MOUSE_UNITS * unit);
        for (InputConstants.Key key : keys) {
            String text = capLabel(key);
            int w = Math.max(14, Math.round(font.width(text) * SMALL) + 8);
            // Chips that do not fit are left out.
            if (x + w > limit) break;
            drawInput(g, key, new Rect(x, chipsY, w, 11), text, null, mx, my);
            x += w + 3;
        }
    }

    /**
     * Bound or selected keyboard keys that the layout has no cap for, sorted by key value.
     */
    private List<InputConstants.Key> offLayoutKeys() {
        List<InputConstants.Key> out = new ArrayList<>();
        for (InputConstants.Key key : bindings.boundInputs()) {
            if (key.getType() == InputConstants.Type.KEYBOARD
                    && !layout.contains(shape(), key.getValue())) out.add(key);
        }
        // A selected off-layout key gets a chip even when it is unbound, so the selection stays
        // visible. UNKNOWN never gets one.
        InputConstants.Key sel = selected;
        if (sel != null && sel.getType() == InputConstants.Type.KEYBOARD
                && !layout.contains(shape(), sel.getValue()) && !out.contains(sel)
                && !sel.equals(InputConstants.UNKNOWN)) {
            out.add(sel);
        }
        // Sorted by key value, so chip order does not depend on the snapshot's order.
        out.sort((p, q) -> Integer.compare(p.getValue(), q.getValue()));
        return out;
    }

    // Width of the count badge, drawn at half scale; zero for one binding or none.
    private int badgeWidth(int count) {
        // Counts above 9 print as "9+". A count text 12 pixels wide gives 6 + 2 = 8 pixels.
        return count > 1 ? Math.round(font.width(count > 9 ? "9+" : Integer.toString(count)) * 0.5F) + 2 : 0;
    }

    /**
     * Narrow caps carry the count badge above the face instead of in the corner.
     */
    private static boolean badgeAbove(Rect r, int count) {
        return count > 1 && r.w < 14;
    }

    /**
     * Width left to the caption once the badge's space is taken out. {@link #drawInput} and
     * {@link #drawBoard} both measure labels against it.
     */
    private int labelRoom(Rect r, int count) {
        // For example, a 20-pixel cap with a 5-pixel corner badge leaves 20 - 2 - 5 = 13 pixels. A
        // 12-pixel cap puts the badge above, so the caption keeps 10.
        return r.w - 2 - (badgeAbove(r, count) ? 0 : badgeWidth(count));
    }

    /**
     * Draws one key or mouse button with its state colours, label, count badge and selection, and
     * records its hit area.
     */
    private void drawInput(GuiGraphicsExtractor g, InputConstants.Key key, Rect r, String label, @Nullable Float groupScale, int mx, int my) {
        inputHits.add(new Hit<>(r, key));
        int count = bindings.count(key);
        int s = InputState.of(count).ordinal();
        boolean hovered = r.contains(mx, my);
        boolean pressed = held.contains(key);
        boolean isSelected = key.equals(selected);

        // The side shows below the face; a pressed key's face moves down by one pixel.
        int lift = pressed ? 1 : 0;
        g.fill(r.x, r.y + 1, r.x + r.w, r.y + r.h, SIDE[s]);
        int faceY = r.y + lift;
        int faceH = r.h - 2;
        g.fill(r.x, faceY, r.x + r.w, faceY + faceH, FACE[s]);
        g.outline(r.x, faceY, r.w, faceH, RIM[s]);

        if (hovered || pressed) {
            g.fill(r.x + 1, faceY + 1, r.x + r.w - 1, faceY + faceH - 1, pressed ? 0x50FFFFFF : 0x28FFFFFF);
        }
        // While rebinding, a hovered cap is ringed as a click target, except Escape.
        if (rebinding != null && hovered && key.getValue() != KeyboardLayout.ESCAPE) {
            g.outline(r.x - 1, faceY - 1, r.w + 2, faceH + 2, GOLD);
        }

        // Reserve the badge's width before sizing the label, so they do not overlap.
        int badgeW = badgeWidth(count);
        boolean above = badgeAbove(r, count);
        int avail = labelRoom(r, count);
        int tw = font.width(label);
        float scale = TextFit.scale(tw, avail);
        // Never larger than the rest of the label's group.
        if (groupScale != null) scale = Math.min(scale, groupScale);
        String text = TextFit.fits(tw, avail, scale)
                ? label : font.plainSubstrByWidth(label, (int) (avail / scale));
        // The caption is centred within the label room, not the whole cap, so it moves away from a
        // corner badge.
        float cx = r.x + 1 + avail / 2.0F;
        float cy = faceY + faceH / 2.0F;
        drawCentered(g, text, cx, cy, scale, CAP_TEXT[s]);

        // One binding gets a corner dot, several get a count badge.
        if (count == 1) {
            g.fill(r.x + r.w - 3, faceY + faceH - 3, r.x + r.w - 1, faceY + faceH - 1, 0xFFB8F5C4);
        } else if (count > 1) {
            int bx = above ? r.x + (r.w - badgeW) / 2 : r.x + r.w - badgeW;
            int byTop = above ? faceY - 7 : faceY;
            g.fill(bx, byTop, bx + badgeW, byTop + 6,
                    bindings.clashes(key) ? 0xFFE0302A : 0xFF2A0F0E);
            drawScaled(g, count > 9 ? "9+" : Integer.toString(count), bx + 1, byTop + 1, 0.5F, 0xFFFFFFFF, false);
        }

        if (isSelected) {
            // The outer ring flashes for a moment after a reveal.
            boolean pulse = Util.getMillis() < revealUntil && Util.getMillis() / 150 % 2 == 0;
            g.outline(r.x - 1, faceY - 1, r.w + 2, faceH + 2, GOLD);
            g.outline(r.x - 2, faceY - 2, r.w + 4, faceH + 4, pulse ? 0xFFFFFFFF : 0x80FFD866);
        } else if (lit != null && !lit.contains(key)) {
            // The dim covers the whole cap, including its side.
            g.fill(r.x, r.y, r.x + r.w, r.y + r.h, DIM);
        }
    }

    // --- Detail panel ---

    private void drawDetails(GuiGraphicsExtractor g, int mx, int my) {
        Rect d = details;
        g.fill(d.x, d.y, d.x + d.w, d.y + d.h, PANEL);
        g.outline(d.x, d.y, d.w, d.h, BOARD_EDGE);
        int x = d.x + 6;
        int y = d.y + 5;
        int right = d.x + d.w - 6;

        if (rebinding != null) {
            KeyMapping m = rebinding;
            int textRight = miniButton(g, Component.translatable("gui.cancel"),
                    right, d.y + 5, this::cancelRebind, true, mx, my, true, "cancel", null) - 6;
            Component prompt = Component.translatable("keyatlas.rebind.prompt", bindings.name(m));
            g.text(font, font.plainSubstrByWidth(prompt.getString(), textRight - x), x, y, GOLD, true);
            String sub = pendingModifier != null
                    ? Component.translatable("keyatlas.rebind.modifier",
                    capLabel(pendingModifier), capLabel(pendingModifier)).getString()
                    : Component.translatable("keyatlas.rebind.help").getString();
            drawWrapped(g, sub, x, y + 12, SMALL, TEXT_DIM, right - x, 2);
            return;
        }
        // Assign mode applies while a key is selected and the search box is focused but empty.
        if (!searching() && selected != null && search != null && search.isFocused()) {
            // Assigning the selected key: the search box picks the action.
            g.text(font, font.plainSubstrByWidth(
                            Component.translatable("keyatlas.assign.prompt", capLabel(selected)).getString(), right - x),
                    x, y, GOLD, true);
            drawWrapped(g, Component.translatable("keyatlas.assign.help", capLabel(selected)).getString(),
                    x, y + 12, SMALL, TEXT_DIM, right - x, 2);
            return;
        }

        List<KeyMapping> rows;
        int headerH;
        if (searching()) {
            int textRight = undoButton(g, right, y - 3, mx, my) - 6;
            String head = Component.translatable("keyatlas.search.results", results.size()).getString();
            g.text(font, font.plainSubstrByWidth(head, textRight - x), x, y, TEXT, true);
            if (results.isEmpty()) {
                drawWrapped(g, Component.translatable("keyatlas.search.none").getString(),
                        x, y + 14, SMALL, TEXT_DIM, right - x, 2);
                return;
            }
            rows = results;
            headerH = 14;
        } else if (tab != null) {
            rows = listRows();
            headerH = drawListHeader(g, x, y, right, mx, my);
            if (rows.isEmpty()) {
                drawWrapped(g, Component.translatable("keyatlas.tab.empty." + tab.name().toLowerCase(Locale.ROOT)).getString(),
                        x, y + headerH + 2, SMALL, TEXT_DIM, right - x, 2);
                return;
            }
        } else {
            if (selected == null) {
                drawWelcome(g, x, y, right, mx, my);
                return;
            }
            InputConstants.Key key = selected;
            rows = bindings.on(key);
            headerH = drawSelectedHeader(g, key, rows, x, y, right, mx, my);
            if (rows.isEmpty()) {
                g.text(font, Component.translatable("keyatlas.none"), x, y + headerH + 2, TEXT_DIM, true);
                drawWrapped(g, Component.translatable("keyatlas.none.hint", capLabel(key)).getString(),
                        x, y + headerH + 14, SMALL, TEXT_FAINT, right - x, 2);
                return;
            }
        }

        int top = y + headerH;
        int bottom = d.y + d.h - 3;
        int contentH = rows.size() * ROW_H;
        // Clamps to the last full page. For example, 10 rows make 220 pixels in a 100-pixel area,
        // so scroll stays within 0..120. When everything fits, the upper bound is negative and
        // max() pins scroll to 0.
        scroll = Math.max(0, Math.min(scroll, contentH - (bottom - top)));

        g.enableScissor(d.x + 1, top, d.x + d.w - 1, bottom);
        int ry = top - scroll;
        for (KeyMapping m : rows) {
            if (ry + ROW_H > top && ry < bottom) {
                drawRow(g, m, d.x + 2, ry, d.w - 4, mx, my, top, bottom);
            }
            ry += ROW_H;
        }
        g.disableScissor();

        if (contentH > bottom - top) {
            int trackH = bottom - top;
            // The thumb is proportional to the visible share and at least 8 pixels. With a track
            // of 100 and content of 220 it is 10000 / 220 = 45 pixels. At scroll 60 its offset is
            // 55 * 60 / 120 = 27.
            int thumbH = Math.max(8, trackH * trackH / contentH);
            int thumbY = top + (trackH - thumbH) * scroll / Math.max(1, contentH - trackH);
            g.fill(d.x + d.w - 3, thumbY, d.x + d.w - 1, thumbY + thumbH, 0xFF8A909A);
        }
    }

    /**
     * Draws Undo when there is something to undo. Returns the left edge for the next button.
     */
    private int undoButton(GuiGraphicsExtractor g, int right, int y, int mx, int my) {
        // Callers subtract 3 or 6 from the returned edge. Returning right + 3 when there is no
        // button means the next button starts at right itself.
        if (!canUndo()) return right + 3;
        return miniButton(g, Component.translatable("keyatlas.button.undo"),
                right, y, this::undo, true, mx, my, true, "undo",
                Component.translatable("keyatlas.undo.tooltip"));
    }

    private int drawListHeader(GuiGraphicsExtractor g, int x, int y, int right, int mx, int my) {
        int by = y - 3;
        int bx = undoButton(g, right, by, mx, my) - 3;
        bx = miniButton(g, Component.translatable("keyatlas.button.paste"),
                bx, by, this::pasteProfile, true, mx, my, true, "paste",
                Component.translatable("keyatlas.paste.tooltip")) - 3;
        bx = miniButton(g, Component.translatable("keyatlas.button.copy"),
                bx, by, this::copyProfile, true, mx, my, true, "copy",
                Component.translatable("keyatlas.copy.tooltip")) - 3;

        int tx = x - 2;
        List<Bindings.Tab> tabs = List.of(Bindings.Tab.values());
        int[] widths = new int[tabs.size()];
        Component[] labels = new Component[tabs.size()];
        int tabsW = 0;
        for (int i = 0; i < tabs.size(); i++) {
            Bindings.Tab t = tabs.get(i);
            labels[i] = Component.translatable("keyatlas.tab." + t.name().toLowerCase(Locale.ROOT),
                    bindings.list(t, modFilter).size());
            widths[i] = miniWidth(labels[i]);
            tabsW += widths[i] + 2;
        }
        // The mod filter button takes what the tabs leave of the header's width.
        int modRight = bx;
        // The mod button gets what is left between the tabs and the copy button. For example, 70
        // pixels of room allow (70 - 10) / 0.75 = 80 pixels of unscaled text.
        int modRoom = modRight - (tx + tabsW + 4);
        String modName = modFilter == null ? Component.translatable("keyatlas.mod.all").getString()
                : Component.translatable("keyatlas.mod", modFilter).getString();
        int maxText = (int) ((modRoom - 10) / SMALL);
        // Left out entirely when too little room remains.
        if (maxText > 20) {
            if (font.width(modName) > maxText) {
                modName = font.plainSubstrByWidth(modName, maxText - font.width("..")) + "..";
            }
            // shiftClick was recorded when the click arrived, so a shift-click steps the filter
            // backwards.
            miniButton(g, Component.literal(modName), modRight, by, () -> cycleMod(shiftClick),
                    true, mx, my, true, "mod", Component.translatable("keyatlas.mod.tooltip"));
        }

        for (int i = 0; i < tabs.size(); i++) {
            Bindings.Tab t = tabs.get(i);
            Rect r = new Rect(tx, by, widths[i], MINI_H);
            boolean chosen = t == tab;
            boolean hovered = r.contains(mx, my);
            g.fill(r.x, r.y, r.x + r.w, r.y + r.h, chosen ? 0xFF4A4330 : hovered ? 0xFF575C67 : 0xFF2A2D33);
            g.outline(r.x, r.y, r.w, r.h, chosen ? GOLD : hovered ? 0xFFFFFFFF : 0xFF4A4E57);
            // Red marks Clashes only as a non-selected heading with a nonzero count.
            int color = chosen ? GOLD : (t == Bindings.Tab.CLASHES && !bindings.list(t, modFilter).isEmpty() ? RED_TEXT : TEXT);
            drawCentered(g, labels[i].getString(), r.x + r.w / 2.0F, r.y + 7.0F, SMALL, color);
            // Tabs register as mini-buttons, so a click reaches them through miniHits.
            miniHits.add(new Hit<>(r, () -> openList(t)));
            miniIds.put("tab:" + t.name().toLowerCase(Locale.ROOT), r);
            tx += widths[i] + 2;
        }
        return 15;
    }

    private int drawSelectedHeader(GuiGraphicsExtractor g, InputConstants.Key key, List<KeyMapping> rows, int x, int y, int right, int mx, int my) {
        String name = key.getDisplayName().getString();
        String label = capLabel(key);
        int capW = Math.max(16, Math.min(60, font.width(label) + 8));
        int s = InputState.of(rows.size()).ordinal();
        g.fill(x, y - 2, x + capW, y + 10, FACE[s]);
        g.outline(x, y - 2, capW, 12, RIM[s]);
        g.centeredText(font, font.plainSubstrByWidth(label, capW - 4), x + capW / 2, y, CAP_TEXT[s]);

        int tx = x + capW + 6;
        int bx = miniButton(g, Component.translatable("keyatlas.button.add"),
                right, y - 3, this::startAssign, true, mx, my, true, "add", null) - 3;
        bx = undoButton(g, bx, y - 3, mx, my) - 3;
        List<KeyMapping> partners = swapPartners();
        SwapOffer offer = swap;
        if (!partners.isEmpty() && offer != null) {
            // The hint names the action that would move and where it would go.
            String from = platform.supportsModifiers() && offer.from.modifier != null
                    ? offer.from.keyMessage.getString()
                    : capLabel(offer.from.key);
            bx = miniButton(g, Component.translatable("keyatlas.button.swap", capLabel(offer.from.key)),
                    bx, y - 3, this::swap, true, mx, my, true, "swap",
                    Component.translatable("keyatlas.swap.hint",
                            bindings.name(partners.getFirst()), from)) - 3;
        }

        int textRight = bx - 3;
        String kind = key.getType() == InputConstants.Type.MOUSE
                ? Component.translatable("keyatlas.kind.mouse").getString()
                : Component.translatable("keyatlas.kind.key").getString();
        String count = rows.isEmpty() ? "" : "  "
                + Component.translatable(rows.size() == 1 ? "keyatlas.count.one" : "keyatlas.count.many", rows.size()).getString();
        String line = kind + ": " + name + count;
        g.text(font, font.plainSubstrByWidth(line, textRight - tx), tx, y, TEXT, true);

        // Returns the header height; a shared key gets a second line.
        if (rows.size() > 1) {
            boolean clash = bindings.clashes(key);
            Component note = Component.translatable(clash
                    ? "keyatlas.shared.clash" : "keyatlas.shared.context");
            drawScaled(g, fit(note.getString(), right - tx, SMALL), tx, y + 11,
                    SMALL, clash ? RED_TEXT : AMBER_TEXT, false);
            return 22;
        }
        return 15;
    }

    /** Shown when nothing is selected, searched or listed: a short introduction and statistics. */
    private void drawWelcome(GuiGraphicsExtractor g, int x, int y, int right, int mx, int my) {
        int textRight = undoButton(g, right, y - 3, mx, my) - 6;
        g.text(font, font.plainSubstrByWidth(Component.translatable("keyatlas.welcome.1").getString(),
                textRight - x), x, y, TEXT, true);
        int ly = y + 13;
        // drawWrapped returns how many lines it drew, and each line takes 8 pixels.
        ly += 8 * drawWrapped(g, Component.translatable("keyatlas.welcome.2").getString(),
                x, ly, SMALL, TEXT_DIM, right - x, 2);
        ly += 8 * drawWrapped(g, Component.translatable("keyatlas.welcome.3").getString(),
                x, ly, SMALL, TEXT_DIM, right - x, 2);
        Component stats = Component.translatable("keyatlas.stats",
                bindings.all().size(), bindings.sharedInputs(), bindings.clashingInputs(), bindings.unbound());
        drawWrapped(g, stats.getString(), x, ly + 4, SMALL, TEXT_FAINT, right - x, 2);
    }

    /**
     * One action row: name, category line, bound-key chip and its buttons.
     */
    private void drawRow(GuiGraphicsExtractor g, KeyMapping m, int x, int y, int w, int mx, int my, int clipTop, int clipBottom) {
        Rect r = new Rect(x, y, w, ROW_H - 1);
        // Hover only counts inside the scissored area.
        boolean visible = mx >= x && mx < x + w && my >= clipTop && my < clipBottom;
        if (visible && r.contains(mx, my)) {
            g.fill(r.x, r.y, r.x + r.w, r.y + r.h, 0x18FFFFFF);
        }
        if (m == focusAction) {
            g.fill(r.x, r.y, r.x + r.w, r.y + r.h, 0x20FFD866);
            g.fill(r.x, r.y, r.x + 2, r.y + r.h, GOLD);
        }
        // Only rows fully inside the clip can be clicked.
        if (r.y >= clipTop && r.y + r.h <= clipBottom) {
            rowHits.add(new Hit<>(r, m));
        }

        int bx = x + w - 4;
        int by = y + 3;
        // A button that is scrolled partly out of view must not stay clickable.
        boolean inClip = by >= clipTop && by + MINI_H <= clipBottom;
        bx = miniButton(g, Component.translatable("keyatlas.button.clear"), bx, by, () -> clearOne(m),
                !m.isUnbound(), mx, my, inClip, "clear:" + m.getName(), null) - 3;
        bx = miniButton(g, Component.translatable("keyatlas.button.default"), bx, by, () -> resetOne(m),
                !m.isDefault(), mx, my, inClip, "default:" + m.getName(), null) - 3;
        bx = miniButton(g, Component.translatable("keyatlas.button.change"), bx, by, () -> beginRebind(m), true, mx, my,
                inClip, "change:" + m.getName(), null) - 3;
        // While searching, offers to bind this action to the selected key, except Escape.
        InputConstants.Key sel = selected;
        if (searching() && sel != null
                && !sel.equals(Bindings.keyOf(m))
                && !(sel.getType() == InputConstants.Type.KEYBOARD && sel.getValue() == KeyboardLayout.ESCAPE)) {
            bx = miniButton(g, Component.translatable("keyatlas.button.set_to", capLabel(sel)),
                    bx, by, () -> bindTo(m, sel), true, mx, my, inClip, "set:" + m.getName(), null) - 3;
        }
        String bound = m.isUnbound()
                ? Component.translatable("keyatlas.unbound").getString()
                : m.getTranslatedKeyMessage().getString();
        // The chip is at most 70 pixels wide, and its text is cut to fit.
        int chipW = Math.min(70, Math.round(font.width(bound) * SMALL) + 8);
        int chipX = bx - chipW;
        // An unbound action's chip always uses the first state.
        int s = m.isUnbound() ? 0 : InputState.of(bindings.count(Bindings.keyOf(m))).ordinal();
        g.fill(chipX, by, chipX + chipW, by + 13, FACE[s]);
        g.outline(chipX, by, chipW, 13, RIM[s]);
        String chipText = fit(bound, chipW - 6, SMALL);
        drawCentered(g, chipText, chipX + chipW / 2.0F, by + 6.5F, SMALL, CAP_TEXT[s]);

        int textW = chipX - x - 10;
        g.text(font, font.plainSubstrByWidth(bindings.name(m), textW), x + 6, y + 2, TEXT, true);
        // Category and mod, the context only when the key is shared, and the default when changed.
        StringBuilder sub = new StringBuilder(bindings.category(m)).append("  \u00b7  ").append(bindings.mod(m));
        Component context = Bindings.context(m);
        if (context != null && bindings.count(Bindings.keyOf(m)) > 1) {
            sub.append("  \u00b7  ").append(context.getString());
        }
        if (!m.isDefault()) {
            sub.append("  \u00b7  ").append(Component.translatable("keyatlas.default_was", platform.defaultName(m)).getString());
        }
        drawScaled(g, fit(sub.toString(), textW, SMALL), x + 6, y + 12, SMALL, TEXT_DIM, false);
    }

    private int miniWidth(Component label) {
        return Math.round(font.width(label) * SMALL) + 10;
    }

    private int miniButton(GuiGraphicsExtractor g, Component label, int right, int y, Runnable run,
                           boolean active, int mx, int my, boolean clickable, String id, @Nullable Component tip) {
        int w = miniWidth(label);
        int x = right - w;
        Rect r = new Rect(x, y, w, MINI_H);
        boolean hovered = active && r.contains(mx, my);
        g.fill(x, y, x + w, y + MINI_H, hovered ? 0xFF575C67 : 0xFF363A42);
        g.outline(x, y, w, MINI_H, hovered ? 0xFFFFFFFF : 0xFF5E636D);
        drawCentered(g, label.getString(), x + w / 2.0F, y + 7.0F, SMALL, active ? TEXT : TEXT_FAINT);
        // Inactive or clipped buttons are drawn but not registered, so they take no clicks and
        // centreOfButton returns null for them.
        if (active && clickable) {
            miniHits.add(new Hit<>(r, run));
            miniIds.put(id, r);
            if (tip != null) miniTips.add(new Hit<>(r, tip));
        }
        return x;
    }

    // Focuses an empty search box, so an action can be found for the selected key.
    private void startAssign() {
        // The box is emptied so that searching() is false and the panel shows the assign prompt
        // for the selected key.
        if (search == null) return;
        search.setValue("");
        // Focus is set on both the screen and the box, so typed characters reach the box through
        // charTyped.
        setFocused(search);
        search.setFocused(true);
    }

    // --- Test-facing geometry and state ---

    /**
     * The centre of the first drawn rectangle for {@code key}, or {@code null} when it is not drawn.
     */
    public int @Nullable [] centreOfInput(InputConstants.Key key) {
        // Reads the last frame's hit areas, so it returns null before any frame is drawn.
        for (Hit<InputConstants.Key> hit : inputHits) {
            if (hit.value.equals(key)) {
                return new int[]{hit.rect.x + hit.rect.w / 2, hit.rect.y + hit.rect.h / 2};
            }
        }
        return null;
    }

    /**
     * A named mini-button by id, or {@code null} when it is not clickable this frame.
     * Ids are fixed across frames so callers do not have to match labels.
     */
    public int @Nullable [] centreOfButton(String id) {
        Rect r = miniIds.get(id);
        return r == null ? null : new int[]{r.x + r.w / 2, r.y + r.h / 2};
    }

    /**
     * The centre of the keyboard language button.
     */
    public int @Nullable [] centreOfKeyboardButton() {
        return centreOf(languageButton);
    }

    /**
     * The centre of the clashes button.
     */
    public int @Nullable [] centreOfClashButton() {
        return centreOf(clashButton);
    }

    private static int @Nullable [] centreOf(@Nullable Button b) {
        return b == null ? null : new int[]{b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2};
    }

    /**
     * A point on the board's padding near its bottom-left corner, away from the keys.
     */
    public int[] boardGap() {
        // A point inside the 4-pixel padding that layoutPicture() adds around the keys.
        return new int[]{board.x + 2, board.y + board.h - 2};
    }

    /**
     * Where the row for {@code language} sits while the picker is open, or null.
     */
    public int @Nullable [] centreOfLanguage(KeyboardLanguage language) {
        for (Hit<KeyboardLanguage> hit : pickerHits) {
            if (hit.value == language) return new int[]{hit.rect.x + hit.rect.w / 2, hit.rect.y + hit.rect.h / 2};
        }
        return null;
    }

    /**
     * The legend of the three input states, or the status message while one is showing.
     */
    private void drawLegend(GuiGraphicsExtractor g) {
        int x = MARGIN;
        int y = height - 18;
        // A status message replaces the legend; a two-line one starts higher.
        Component message = status();
        if (message != null) {
            // This compares the scaled width, since the message is drawn at SMALL.
            boolean oneLine = font.width(message) * SMALL <= legendRight - x;
            drawWrapped(g, message.getString(), x, oneLine ? y + 2 : y - 3, SMALL,
                    GOLD, legendRight - x, 2);
            return;
        }
        String[] keys = {"keyatlas.legend.free", "keyatlas.legend.one", "keyatlas.legend.many"};
        // s follows the InputState order that indexes FACE and RIM.
        for (int s = 0; s < 3; s++) {
            String text = Component.translatable(keys[s]).getString();
            int w = 15 + Math.round(font.width(text) * SMALL);
            // Whatever does not fit is left out.
            if (x + w > legendRight) return;
            g.fill(x, y, x + 12, y + 10, FACE[s]);
            g.outline(x, y, 12, 10, RIM[s]);
            // The samples carry the same marks as the caps: a dot for one binding, a count for many.
            if (s == 1) g.fill(x + 9, y + 7, x + 11, y + 9, 0xFFB8F5C4);
            if (s == 2) drawScaled(g, "2", x + 8, y + 1, 0.5F, 0xFFFFFFFF, false);
            drawScaled(g, text, x + 15, y + 2, SMALL, TEXT_DIM, false);
            x += w + 8;
        }
    }

    /**
     * Tooltips for mini-buttons and for inputs, from the hit areas recorded this frame.
     */
    private void drawHoverTooltip(GuiGraphicsExtractor g, int mx, int my) {
        // No tooltips while rebinding.
        if (rebinding != null) return;
        for (Hit<Component> tip : miniTips) {
            if (tip.rect.contains(mx, my)) {
                g.setTooltipForNextFrame(font, font.split(tip.value, 200), mx, my);
                return;
            }
        }
        for (Hit<InputConstants.Key> hit : inputHits) {
            if (!hit.rect.contains(mx, my)) continue;
            List<Component> lines = new ArrayList<>();
            lines.add(hit.value.getDisplayName());
            List<KeyMapping> on = bindings.on(hit.value);
            if (on.isEmpty()) {
                lines.add(Component.translatable("keyatlas.none").withStyle(ChatFormatting.GRAY));
            }
            // At most 8 actions are listed, and the rest are summed in one line.
            for (int i = 0; i < on.size() && i < 8; i++) {
                KeyMapping m = on.get(i);
                // A lone action gets no context tag.
                Component context = on.size() > 1 ? Bindings.context(m) : null;
                String line = "\u2022 " + bindings.name(m)
                        + (context != null ? "  (" + context.getString() + ")" : "");
                lines.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
            }
            if (on.size() > 8) {
                lines.add(Component.translatable("keyatlas.more", on.size() - 8)
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            if (on.size() > 1) {
                boolean clash = bindings.clashes(hit.value);
                lines.add(Component.translatable(clash
                                ? "keyatlas.shared.clash" : "keyatlas.shared.context")
                        .withStyle(clash ? ChatFormatting.RED : ChatFormatting.GOLD));
            }
            g.setComponentTooltipForNextFrame(font, lines, mx, my);
            return;
        }
    }

    // --- Small drawing helpers ---

    private int guiScale() {
        return minecraft.getWindow().getGuiScale();
    }

    /**
     * Draws text centred on (cx, cy) at the given scale, snapped to the GUI pixel grid.
     */
    private void drawCentered(GuiGraphicsExtractor g, String text, float cx, float cy, float scale, int color) {
        int gs = guiScale();
        float x = TextFit.snap(cx - font.width(text) * scale / 2.0F, gs);
        float y = TextFit.snap(cy - 4.0F * scale, gs);
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    private void drawScaled(GuiGraphicsExtractor g, String text, int x, int y, float scale, int color, boolean shadow) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, shadow);
        g.pose().popMatrix();
    }

    private int drawWrapped(GuiGraphicsExtractor g, String text, int x, int y, float scale, int color, int maxWidth, int maxLines) {
        // The wrap width is in unscaled pixels and never below 10.
        List<FormattedCharSequence> lines = font.split(Component.literal(text), Math.max(10, (int) (maxWidth / scale)));
        int n = Math.min(maxLines, lines.size());
        for (int i = 0; i < n; i++) {
            g.pose().pushMatrix();
            g.pose().translate(x, y + i * 8);
            g.pose().scale(scale, scale);
            g.text(font, lines.get(i), 0, 0, color, false);
            g.pose().popMatrix();
        }
        return n;
    }

    private String fit(String text, int maxWidth, float scale) {
        // A negative width becomes zero.
        return font.plainSubstrByWidth(text, Math.max(0, (int) (maxWidth / scale)));
    }

    private static InputConstants.Key mouse(int button) {
        return InputConstants.Type.MOUSE.getOrCreate(button);
    }

    private static String mouseLabel(int button) {
        return Component.translatable("keyatlas.mouse." + button).getString();
    }

    /**
     * The caption a key wears on its cap, which is often shorter than its display name.
     */
    public String capLabel(InputConstants.Key key) {
        if (key.getType() == InputConstants.Type.MOUSE) return mouseLabel(key.getValue());
        // Following the detected language, the system's own single-character name comes first.
        if (language == null) {
            String system = systemKeyName(key.getValue());
            if (system != null) return detected.autoLabel(key.getValue(), system);
        }
        String printed = effectiveLanguage().label(key.getValue());
        if (printed != null) return printed;
        // The key's name forms a translation key, so captions can be set in a language file.
        String shortName = "keyatlas.cap." + key.getName();
        if (Language.getInstance().has(shortName)) {
            return Language.getInstance().getOrDefault(shortName);
        }
        // Otherwise the name Minecraft prints for the key.
        return key.getDisplayName().getString();
    }

    public interface Clipboard {
        String get();

        void set(String text);
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Right and bottom edges are excluded, so adjacent rectangles never both match a point.
         */
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    private record Hit<T>(Rect rect, T value) {
    }

    /**
     * modifier is null when the action has none; keyMessage names the binding as its row does.
     */
    private record Saved(KeyMapping mapping, InputConstants.Key key, @Nullable String modifier,
                         Component keyMessage) {
    }

    private record Change(KeyMapping mapping, InputConstants.Key key, @Nullable String modifier) {
    }

    /**
     * A rebind that took a key other actions use: the moved action, its old binding and its new key.
     */
    private record SwapOffer(KeyMapping moved, Saved from, InputConstants.Key to) {
    }
}
