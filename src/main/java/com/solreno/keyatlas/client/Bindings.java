package com.solreno.keyatlas.client;

import com.solreno.keyatlas.KeyAtlas;
import com.solreno.keyatlas.layout.SearchMatcher;
import com.solreno.keyatlas.mixin.KeyMappingAccessor;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * A snapshot of every registered {@link KeyMapping}, indexed by the input it is bound to.
 *
 * <p>Display names, categories, source mods and key texts are resolved once when the
 * snapshot is taken; later rebinds are only seen by a new snapshot.
 */
public final class Bindings {

    /** Filters for the binding lists. */
    public enum Tab {
        /** Mappings that clash with another mapping on the same input. */
        CLASHES,
        /** Anything off its default binding. */
        CHANGED,
        /** Actions with no key at all. */
        UNBOUND,
        /** Every mapping. */
        ALL
    }

    private final List<KeyMapping> all;
    private final Map<InputConstants.Key, List<KeyMapping>> byInput = new HashMap<>();
    private final Map<KeyMapping, String> names = new HashMap<>();
    private final Map<KeyMapping, String> categories = new HashMap<>();
    private final Map<KeyMapping, String> mods = new HashMap<>();
    private final Map<KeyMapping, String> keyTexts = new HashMap<>();

    private Bindings(KeyMapping[] mappings) {
        // Sorting a clone leaves the order of the options' own array untouched.
        KeyMapping[] sorted = mappings.clone();
        // KeyMapping is Comparable, so its natural order gives a stable list order.
        Arrays.sort(sorted);
        this.all = List.of(sorted);
        for (KeyMapping mapping : sorted) {
            names.put(mapping, Component.translatable(mapping.getName()).getString());
            categories.put(mapping, mapping.getCategory().label().getString());
            mods.put(mapping, sourceMod(mapping));
            // Unbound mappings get an empty key text, not their translated key message.
            keyTexts.put(mapping, mapping.isUnbound() ? "" : mapping.getTranslatedKeyMessage().getString());
            InputConstants.Key key = keyOf(mapping);
            // Unbound mappings stay in all but never enter byInput, so on, count and every clash
            // check ignore them.
            if (!mapping.isUnbound()) {
                byInput.computeIfAbsent(key, k -> new ArrayList<>()).add(mapping);
            }
        }
    }

    public static Bindings snapshot() {
        return new Bindings(Minecraft.getInstance().options.keyMappings);
    }

    /** The single input this mapping is currently bound to. */
    public static InputConstants.Key keyOf(KeyMapping mapping) {
        return ((KeyMappingAccessor) mapping).keyatlas$key();
    }

    /** Every registered mapping, in KeyMapping's natural order. */
    public List<KeyMapping> all() {
        return all;
    }

    public List<KeyMapping> on(InputConstants.Key key) {
        // The list returned is the snapshot's own; an input with nothing bound gives an empty
        // immutable list.
        return byInput.getOrDefault(key, List.of());
    }

    public int count(InputConstants.Key key) {
        return on(key).size();
    }

    public Iterable<InputConstants.Key> boundInputs() {
        return byInput.keySet();
    }

    /**
     * Whether any two mappings on this input clash, i.e. share a {@link VanillaContext}
     * and the same binding.
     */
    public boolean clashes(InputConstants.Key key) {
        List<KeyMapping> list = on(key);
        // Compares every pair once, so n mappings on one input take n(n-1)/2 checks, e.g. 4
        // mappings take 6.
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (clash(list.get(i), list.get(j))) return true;
            }
        }
        return false;
    }

    public static boolean clash(KeyMapping a, KeyMapping b) {
        // Both tests are needed: two mappings on the same input but in different vanilla contexts,
        // such as a debug shortcut and a normal action, do not clash.
        return vanillaContext(a) == vanillaContext(b) && a.same(b);
    }

    public long clashingInputs() {
        return byInput.keySet().stream().filter(this::clashes).count();
    }

    /**
     * The vanilla context a mapping is live in: the debug modifier itself, the debug
     * shortcuts (the debug category except the overlay toggle), or everything else.
     */
    public enum VanillaContext { NORMAL, DEBUG_MODIFIER, DEBUG_SHORTCUT }

    public static VanillaContext vanillaContext(KeyMapping mapping) {
        Options options = Minecraft.getInstance().options;
        if (mapping == options.keyDebugModifier) return VanillaContext.DEBUG_MODIFIER;
        // The overlay toggle is left out here, so it stays NORMAL and can clash with ordinary
        // mappings.
        if (mapping != options.keyDebugOverlay && mapping.getCategory() == KeyMapping.Category.DEBUG) {
            return VanillaContext.DEBUG_SHORTCUT;
        }
        return VanillaContext.NORMAL;
    }

    /**
     * The context line for a mapping; for normal mappings this is whatever the platform
     * reports, which may be null.
     */
    public static @Nullable Component context(KeyMapping mapping) {
        // Read only for the debug shortcut line, which names the modifier's current key.
        Options options = Minecraft.getInstance().options;
        return switch (vanillaContext(mapping)) {
            case NORMAL -> KeyAtlas.platform().context(mapping);
            case DEBUG_MODIFIER -> Component.translatable("keyatlas.context.debug_modifier");
            case DEBUG_SHORTCUT -> Component.translatable("keyatlas.context.debug_shortcut",
                    options.keyDebugModifier.getTranslatedKeyMessage());
        };
    }

    public long sharedInputs() {
        // Counts every input with more than one mapping, whether or not they clash; clashingInputs
        // is the stricter count.
        return byInput.values().stream().filter(l -> l.size() > 1).count();
    }

    public long unbound() {
        return all.stream().filter(KeyMapping::isUnbound).count();
    }

    /** True once anything is off its default. */
    public boolean anyChanged() {
        return all.stream().anyMatch(m -> !m.isDefault());
    }

    public String name(KeyMapping mapping) {
        // Mappings outside this snapshot fall back to their raw translation key.
        return names.getOrDefault(mapping, mapping.getName());
    }

    public String category(KeyMapping mapping) {
        return categories.getOrDefault(mapping, "");
    }

    public String mod(KeyMapping mapping) {
        return mods.getOrDefault(mapping, "");
    }

    /** Matching and ranking both live in {@link SearchMatcher}. */
    public List<KeyMapping> search(String query) {
        // A blank query gives no results rather than every mapping.
        if (SearchMatcher.isBlank(query)) return List.of();
        List<KeyMapping> found = new ArrayList<>();
        for (KeyMapping mapping : all) {
            if (SearchMatcher.matches(query, name(mapping), category(mapping), mod(mapping), keyTexts.get(mapping))) {
                found.add(mapping);
            }
        }
        // List.sort is stable, so equally ranked results keep KeyMapping's natural order.
        found.sort(Comparator.comparingInt(m -> SearchMatcher.rank(query, name(m))));
        return found;
    }

    /**
     * The mappings belonging to a tab. {@code mod} optionally narrows the list to one
     * source mod.
     */
    public List<KeyMapping> list(Tab tab, @Nullable String mod) {
        List<KeyMapping> out = new ArrayList<>();
        for (KeyMapping mapping : all) {
            // A null mod keeps every source. Otherwise the filter compares against the display
            // name from mod, not the mod id.
            if (mod != null && !mod.equals(mod(mapping))) continue;
            boolean keep = switch (tab) {
                case CLASHES -> clashesWithAnother(mapping);
                case CHANGED -> !mapping.isDefault();
                case UNBOUND -> mapping.isUnbound();
                case ALL -> true;
            };
            if (keep) out.add(mapping);
        }
        // Clashes are grouped by input: ordered by input type, then input code.
        if (tab == Tab.CLASHES) {
            // The sort is stable, so mappings on one input keep their natural order.
            out.sort(Comparator.<KeyMapping, Integer>comparing(m -> keyOf(m).getType().ordinal())
                    .thenComparingInt(m -> keyOf(m).getValue()));
        }
        return out;
    }

    public int size(Tab tab) {
        // Builds the whole tab list only to count it.
        return list(tab, null).size();
    }

    /** Whether this mapping clashes with at least one other mapping on its input. */
    public boolean clashesWithAnother(KeyMapping mapping) {
        // Unbound mappings are never in byInput, so they can never clash.
        if (mapping.isUnbound()) return false;
        for (KeyMapping other : on(keyOf(mapping))) {
            if (other != mapping && clash(mapping, other)) return true;
        }
        return false;
    }

    /** Distinct source mods, in first-seen order. */
    public List<String> mods() {
        List<String> out = new ArrayList<>();
        for (KeyMapping mapping : all) {
            String mod = mod(mapping);
            // A linear contains check removes duplicates while keeping first-seen order.
            if (!out.contains(mod)) out.add(mod);
        }
        return out;
    }

    private static String sourceMod(KeyMapping mapping) {
        // A category outside the minecraft namespace names its mod directly.
        Identifier category = mapping.getCategory().id();
        String namespace = category.getNamespace();
        if (!"minecraft".equals(namespace)) {
            return displayName(namespace);
        }
        // In a minecraft category, a translation key of the form "key.<modid>.<action>"
        // attributes the mapping to that mod when the platform knows it.
        String[] parts = mapping.getName().split("\\.");
        if (parts.length >= 3 && !"minecraft".equals(parts[1])) {
            // An id the platform does not know is not shown raw; the mapping falls back to
            // Minecraft.
            String name = KeyAtlas.platform().modName(parts[1]);
            if (name != null) return name;
        }
        return displayName("minecraft");
    }

    private static String displayName(String modId) {
        String name = KeyAtlas.platform().modName(modId);
        // Unknown ids fall back to the id itself, so this never returns null.
        return name != null ? name : modId;
    }
}
