package org.example.Items.Consumable.Food;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

/**
 * Builds a bread-based snack with the same display name and tag as the chips in Honey_Food, but
 * with no custom model data and other food values.
 */
public class BakedPotato_Food {
    // Медовые чипсы //
    public ItemStack HoneyChips(){

        ItemStack item = new ItemStack(Material.BREAD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Медовые крекеры");

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "honey_chips");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        FoodComponent foodComponent = meta.getFood();
        {
            foodComponent.setNutrition(4);
            foodComponent.setSaturation(1.5f);
            foodComponent.setCanAlwaysEat(false);
        }
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }
}
