/*
 * Defines a sugared nether wart food item and its shapeless crafting recipe, and grants an
 * advancement when a nether wart is eaten. createItem builds the item, SugarNetherWartRecipe uses
 * it as the recipe result and registers the recipe with the server, and the listener reacts to
 * consumption.
 */
package org.example.Global.GameChanges.FoodChanges;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class NetherWartConsume implements Listener {

    /**
     * The food component makes the nether wart edible, giving 2 nutrition and 0.5 saturation even
     * when the player is full. It is also tagged with byte 1 under the "sugar_nether_wart" key.
     */
    public static ItemStack createItem() {
        ItemStack item = new ItemStack(Material.NETHER_WART);
        ItemMeta meta = item.getItemMeta();

        // Название
        meta.setDisplayName(ChatColor.WHITE + "Засахаренный адский нарост.");

        // Настройка еды
        FoodComponent foodComponent = meta.getFood();
        foodComponent.setNutrition(2); // сытость
        foodComponent.setSaturation(0.5f); // насыщение
        foodComponent.setCanAlwaysEat(true); // можно есть всегда
        meta.setFood(foodComponent);

        // PersistentDataContainer
        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "sugar_nether_wart");
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Reacts to any nether wart that has item meta. It checks only the material and that meta is
     * present, not the tag that createItem sets.
     */
    @EventHandler
    private void onConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item.getType() != Material.NETHER_WART) return;

        if (item.hasItemMeta()) {
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "nether_wart_consume");
        }
    }

    /**
     * Combines one nether wart and one sugar in any grid position. The recipe is registered
     * through Bukkit.addRecipe here and also returned to the caller.
     */
    public static ShapelessRecipe SugarNetherWartRecipe(JavaPlugin plugin) {
        ItemStack result = createItem();

        NamespacedKey key = new NamespacedKey(plugin, "sugar_nether_wart_recipe");

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);
        recipe.addIngredient(Material.NETHER_WART);
        recipe.addIngredient(Material.SUGAR);

        // Регистрация рецепта
        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
