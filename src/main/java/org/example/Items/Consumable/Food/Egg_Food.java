/*
 * Creates the scrambled eggs food item and its crafting recipe. ScrambledEggs builds a bread-based
 * stack with a white display name, a byte marker under the scrambled_eggs key, a string model id
 * and its own food values. ScrambledEggsRecipe calls it for the result and registers a shapeless
 * recipe with the server before returning it.
 */
package org.example.Items.Consumable.Food;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Main;

public class Egg_Food {

    // Яичница //
    public static ItemStack ScrambledEggs(){
        ItemStack item = new ItemStack(Material.BREAD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Яичница");
        NamespacedKey key1 = new NamespacedKey(Main.getInstance(), "scrambled_eggs");
        // Tags the stack with a byte under the plugin's scrambled_eggs key, so it can be told
        // apart from plain bread, which shares the material.
        meta.getPersistentDataContainer().set(key1, PersistentDataType.BYTE, (byte) 1);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        {
            cmdComponent.setStrings(List.of("scrambled_eggs"));
        }
        meta.setCustomModelDataComponent(cmdComponent);

        FoodComponent foodComponent = meta.getFood();
        {
            foodComponent.setNutrition(4);
            foodComponent.setSaturation(2.0f);
            foodComponent.setCanAlwaysEat(false);
        }
        // Writing the component back with setFood, then the meta with setItemMeta, is what puts
        // these values on the returned stack.
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }


    public static ShapelessRecipe ScrambledEggsRecipe(JavaPlugin plugin) {
        ItemStack result = ScrambledEggs();

        NamespacedKey key = new NamespacedKey(plugin, "scrambled_eggs");

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

        recipe.addIngredient(Material.EGG);

        // ExactChoice demands a stack matching the reward item from SacrificeMaterials, not just
        // its material, alongside one egg in any slot.
        recipe.addIngredient(new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));

        // Registers the recipe as a side effect; the returned object is the one already added.
        Bukkit.addRecipe(recipe);
        return recipe;
    }

}
