/*
 * Replaces the way netherite ingots are crafted: a shapeless recipe asks for an ash bound soul
 * besides four gold ingots and four netherite scrap, and a craft listener clears any netherite
 * result whose grid lacks an item tagged ash_bound_soul. A craft that does include the soul also
 * grants the first_netherite advancement.
 */
package org.example.Global.GameChanges.ResourceChanges;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.AshMaterial;
import org.example.Main;

public class NetheriteChanges implements Listener {

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        CraftingInventory inventory = event.getInventory();

        Player player = (Player) event.getWhoClicked();
        ItemStack result = inventory.getResult();

        // Only crafts ending in a netherite ingot are checked; everything else returns untouched.
        if (result == null || result.getType() != Material.NETHERITE_INGOT) {
            return;
        }
        boolean hasCustomItem = false;
        // Stops at the first tagged item, so one soul anywhere in the grid is enough.
        for (ItemStack item : inventory.getMatrix()) {
            if (item != null && isCustomItem_Byte(item, "ash_bound_soul")) {
                hasCustomItem = true;
                Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_netherite");
                break;
            }
        }
        if (!hasCustomItem) {
            // Clears the result for crafts without the soul and tells the player the recipe
            // changed.
            event.getInventory().setResult(null);
            player.sendMessage(ChatColor.RED + "Крафт незеритовых слитков был изменён.");
        }
    }

    /**
     * Looks for the id as a BYTE key in the plugin's namespace; items without meta, or tagged with
     * another type, count as not custom.
     */
    private boolean isCustomItem_Byte(ItemStack item, String itemId) {
        if (item != null && item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            return meta.getPersistentDataContainer().has(new NamespacedKey(Main.getInstance(), itemId), PersistentDataType.BYTE);
        }
        return false;
    }

    public static ShapelessRecipe createNetherite(JavaPlugin plugin) {
        // Создаем результат (незеритовый слиток)
        ItemStack result = new ItemStack(Material.NETHERITE_INGOT);

        NamespacedKey key = new NamespacedKey(plugin, "new_netherite_recipe");
        // Nine ingredients fill the whole 3x3 grid, so this recipe fits only a crafting table.
        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

        recipe.addIngredient(new RecipeChoice.ExactChoice(AshMaterial.createAshBoundSoul()));

        recipe.addIngredient(Material.GOLD_INGOT);
        recipe.addIngredient(Material.GOLD_INGOT);
        recipe.addIngredient(Material.GOLD_INGOT);
        recipe.addIngredient(Material.GOLD_INGOT);
        recipe.addIngredient(Material.NETHERITE_SCRAP);
        recipe.addIngredient(Material.NETHERITE_SCRAP);
        recipe.addIngredient(Material.NETHERITE_SCRAP);
        recipe.addIngredient(Material.NETHERITE_SCRAP);

        Bukkit.addRecipe(recipe);

        return recipe;
    }

}
