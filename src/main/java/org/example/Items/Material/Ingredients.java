/*
 * Builds a wheat stack with a white name and the model-data string "dough", and registers a
 * shapeless recipe that makes it. DoughRecipe takes its result from Dough(), calls
 * Bukkit.addRecipe itself and then returns the recipe.
 */
package org.example.Items.Material;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.plugin.java.JavaPlugin;

public class Ingredients {
    public static ItemStack Dough(){
        ItemStack item = new ItemStack(Material.WHEAT);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.WHITE + "Тесто");

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("dough"));
        // The edited component has to be set back on the meta, and the meta on the stack below,
        // for the model string to reach the item.
        meta.setCustomModelDataComponent(cmdComponent);

        item.setItemMeta(meta);
        return item;
    }
    public static ShapelessRecipe DoughRecipe(JavaPlugin plugin){
        ItemStack result = Dough();
        NamespacedKey key = new NamespacedKey(plugin, "dough");

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

        // Three wheat and one egg take four slots, so the recipe fits the 2x2 inventory grid in
        // any arrangement.
        recipe.addIngredient(Material.WHEAT);
        recipe.addIngredient(Material.WHEAT);
        recipe.addIngredient(Material.WHEAT);
        recipe.addIngredient(Material.EGG);
        Bukkit.addRecipe(recipe);
        return recipe;
    }

}
