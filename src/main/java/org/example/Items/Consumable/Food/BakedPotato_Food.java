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
 * Builds a bread-based snack with the same display name as the chips in Honey_Food, but with a
 * different tag key, no custom model data and other food values.
 */
public class BakedPotato_Food {
    // Медовые чипсы //
    public ItemStack HoneyChips(){

        ItemStack item = new ItemStack(Material.BREAD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Медовые крекеры");

        // The tag key here is "eclipse_destroyer", so lookups by the "honey_chips" key will not
        // match this item.
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "eclipse_destroyer");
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
