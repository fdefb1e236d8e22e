/*
 * Keeps stored enchantments in insertion order. clone gives the copy its own map,
 * getStoredEnchants hands out a read-only copy, and readFrom replaces the map with what the
 * "stored-enchants" entry gives.
 */
package standin;

// Stand-in for the server API: the EnchantmentStorageMeta of enchanted books (stored enchantments).

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class MetaBook extends MetaImpl implements EnchantmentStorageMeta {
    private LinkedHashMap<Enchantment, Integer> stored = new LinkedHashMap<>();

    @Override
    protected MetaImpl blank() {
        return new MetaBook();
    }

    @Override
    public MetaBook clone() {
        MetaBook copy = (MetaBook) super.clone();
        copy.stored = new LinkedHashMap<>(stored);
        return copy;
    }

    @Override
    public boolean hasStoredEnchants() {
        return !stored.isEmpty();
    }

    @Override
    public boolean hasStoredEnchant(Enchantment enchantment) {
        return stored.containsKey(enchantment);
    }

    @Override
    public int getStoredEnchantLevel(Enchantment enchantment) {
        return stored.getOrDefault(enchantment, 0);
    }

    @Override
    public Map<Enchantment, Integer> getStoredEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(stored));
    }

    @Override
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return putEnchant(stored, enchantment, level, ignoreLevelRestriction);
    }

    @Override
    public boolean removeStoredEnchant(Enchantment enchantment) {
        return stored.remove(enchantment) != null;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (!stored.isEmpty()) {
            map.put("stored-enchants", enchantsToMap(stored));
        }
        return map;
    }

    @Override
    public void readFrom(Map<?, ?> map) {
        super.readFrom(map);
        stored = enchantsFromMap(map.get("stored-enchants"));
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && o instanceof MetaBook m && stored.equals(m.stored);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), stored);
    }
}
