package org.bukkit.inventory.meta;

// Stand-in for the server API: EnchantmentStorageMeta, the stored enchantments of an enchanted book.

import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
    boolean hasStoredEnchants();

    boolean hasStoredEnchant(Enchantment enchantment);

    int getStoredEnchantLevel(Enchantment enchantment);

    Map<Enchantment, Integer> getStoredEnchants();

    boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeStoredEnchant(Enchantment enchantment);

    EnchantmentStorageMeta clone();
}
