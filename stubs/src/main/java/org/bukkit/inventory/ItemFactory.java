package org.bukkit.inventory;

// Stand-in for the server API: ItemFactory, which makes the item meta of a material.

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {
    /** A new empty meta of the material's kind (PotionMeta for potions...), or null for AIR. */
    ItemMeta getItemMeta(Material material);
}
