/*
 * The belt item, its is_belt tag check and its crafting recipe are defined here. createBelt makes
 * a leather horse armor stack with a byte of 1 under the is_belt key. isBelt tests for exactly
 * that value, and BeltSystem relies on it to open the GUI on use. BeltRecipe registers a shaped
 * recipe with the server whose result is such a belt.
 */
package org.example.Items.Equipable.Accessory.Belt;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.OtherMaterials;
import org.example.Main;

public class BeltItem {
    private final JavaPlugin plugin;
    private final NamespacedKey key;

    public BeltItem(JavaPlugin plugin) {
        this.plugin = plugin;
        this.key = new NamespacedKey(plugin, "is_belt");
    }

    public ItemStack createBelt() {
        ItemStack belt = new ItemStack(Material.LEATHER_HORSE_ARMOR);
        ItemMeta meta = belt.getItemMeta();
        // If meta is null, the stack is returned untagged, and isBelt will then report false for
        // it.
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "Ремень для аксессуаров");
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Внушительно вместительный.",
                    ChatColor.GOLD + "Держит в себе Аксессуары."
            ));

            meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
            belt.setItemMeta(meta);
        }
        return belt;
    }

    public boolean isBelt(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        Byte data = item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.BYTE);
        // Only a stored byte of exactly 1 counts. The null check comes first because comparing a
        // null Byte with == would throw during unboxing.
        return data != null && data == (byte) 1;
    }

    public NamespacedKey getBeltKey() {
        return key;
    }

    public static ShapedRecipe BeltRecipe(JavaPlugin plugin) {
        // The result is tagged under Main's namespace, while the recipe key uses the plugin
        // argument, so isBelt matches crafted belts only for a BeltItem built on Main's namespace.
        BeltItem beltItem = new BeltItem(Main.getInstance());
        ItemStack belt = beltItem.createBelt();

        NamespacedKey key = new NamespacedKey(plugin, "acs_belt");
        ShapedRecipe recipe = new ShapedRecipe(key, belt);

        // The flask goes in the top middle and three leather go across the middle row, and the
        // bottom row stays blank.
        recipe.shape(
                " F ",
                "LLL",
                "   "
        );

        recipe.setIngredient('L', Material.LEATHER);
        // ExactChoice requires a stack equal to the created flask including its meta, so a plain
        // item of the same material will not fit.
        recipe.setIngredient('F', new RecipeChoice.ExactChoice(OtherMaterials.createFlask()));

        // Besides returning the recipe, this call adds it to the server as a side effect.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
