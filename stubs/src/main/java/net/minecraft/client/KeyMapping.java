// Stand-in for Minecraft's KeyMapping, with the members NeoForge adds to it (modifier and conflict context).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private final KeyModifier defaultModifier;
    private final IKeyConflictContext conflictContext;
    private InputConstants.Key key;
    private KeyModifier modifier;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type, code, category);
    }

    public KeyMapping(String name, IKeyConflictContext conflictContext, KeyModifier modifier,
                      InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.conflictContext = conflictContext;
        this.defaultKey = code < 0 ? InputConstants.UNKNOWN : type.getOrCreate(code);
        this.key = defaultKey;
        this.defaultModifier = modifier;
        this.modifier = modifier;
        this.category = category;
        // The game's constructor also registers the mapping under its key right away and keeps one
        // mapping per name; here the mapping is only listed, it can be found by key only after
        // resetMapping, and a repeated name is kept twice.
        ALL.add(this);
    }

    /** Rebuilds the lookup from keys to the mappings bound to them. */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL) MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key value) {
        key = value;
    }

    public boolean isDefault() {
        return key.equals(defaultKey) && modifier == defaultModifier;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    /** Same key and modifier, in contexts that conflict. */
    public boolean same(KeyMapping other) {
        return key.equals(other.key) && modifier == other.modifier
                && (conflictContext.conflicts(other.conflictContext) || other.conflictContext.conflicts(conflictContext));
    }

    public Component getTranslatedKeyMessage() {
        return modifier.getCombinedName(key, key::getDisplayName);
    }

    /** The saved form: the key's name, and the modifier after a colon when there is one. */
    public String saveString() {
        return key.getName() + (modifier == KeyModifier.NONE ? "" : ":" + modifier);
    }

    public void setKeyModifierAndCode(KeyModifier value, InputConstants.Key keyCode) {
        modifier = value;
        key = keyCode;
    }

    public KeyModifier getKeyModifier() {
        return modifier;
    }

    public KeyModifier getDefaultKeyModifier() {
        return defaultModifier;
    }

    public void setToDefault() {
        setKeyModifierAndCode(defaultModifier, defaultKey);
    }

    public IKeyConflictContext getKeyConflictContext() {
        return conflictContext;
    }

    /** Category order first, then the translated name. */
    @Override
    public int compareTo(KeyMapping other) {
        if (category.equals(other.category)) {
            return Component.translatable(name).getString().compareTo(Component.translatable(other.name).getString());
        }
        return Integer.compare(Category.ORDER.indexOf(category), Category.ORDER.indexOf(other.category));
    }

    /** A group of key mappings on the Key Binds screen. */
    public record Category(Identifier id) {
        private static final List<Category> ORDER = new ArrayList<>();
        public static final Category MOVEMENT = register("movement");
        public static final Category GAMEPLAY = register("gameplay");
        public static final Category INVENTORY = register("inventory");
        public static final Category CREATIVE = register("creative");
        public static final Category MULTIPLAYER = register("multiplayer");
        public static final Category MISC = register("misc");
        public static final Category DEBUG = register("debug");

        private static Category register(String path) {
            return register(Identifier.withDefaultNamespace(path));
        }

        public static Category register(Identifier id) {
            Category category = new Category(id);
            // A repeated id is added to the order a second time here, whereas the game's register
            // throws IllegalArgumentException for a category that is already registered.
            ORDER.add(category);
            return category;
        }

        public Component label() {
            return Component.translatable("key.category." + id.getNamespace() + "." + id.getPath());
        }
    }
}
