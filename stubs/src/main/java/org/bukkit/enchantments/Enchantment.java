package org.bukkit.enchantments;

// Stand-in for the server API: Enchantment, the enchantments the plug-in names, each a real object with a key.

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final List<Enchantment> ALL = new ArrayList<>();

    public static final Enchantment BINDING_CURSE = of("binding_curse", 1, false);
    public static final Enchantment FORTUNE = of("fortune", 3, true);
    public static final Enchantment LOYALTY = of("loyalty", 3, true);
    public static final Enchantment MENDING = of("mending", 1, false);
    public static final Enchantment VANISHING_CURSE = of("vanishing_curse", 1, false);

    private final NamespacedKey key;
    private final int maxLevel;
    private final boolean discoverable;

    protected Enchantment(NamespacedKey key, int maxLevel, boolean discoverable) {
        this.key = key;
        this.maxLevel = maxLevel;
        this.discoverable = discoverable;
    }

    private static Enchantment of(String name, int maxLevel, boolean discoverable) {
        Enchantment e = new Enchantment(NamespacedKey.minecraft(name), maxLevel, discoverable) {
        };
        ALL.add(e);
        return e;
    }

    public static Enchantment[] values() {
        return ALL.toArray(new Enchantment[0]);
    }

    /** The enchantment with this key, or null. */
    public static Enchantment getByKey(NamespacedKey key) {
        for (Enchantment e : ALL) {
            if (e.key.equals(key)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** Every enchantment here can be bought from a villager. */
    public boolean isTradeable() {
        return true;
    }

    /** Found on enchanting tables and in loot; treasure enchantments and curses are not. */
    public boolean isDiscoverable() {
        return discoverable;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
