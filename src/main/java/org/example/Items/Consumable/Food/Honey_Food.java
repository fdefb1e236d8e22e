/*
 * Creates three honey-based foods and a crafting recipe for each. Every item builder starts from a
 * vanilla food material, sets a white display name, tags the stack with a byte under its own key
 * in the plugin namespace, gives it a string model id and replaces its nutrition and saturation.
 * Each recipe method builds its result by calling the matching builder, keys the recipe with the
 * same string under the passed plugin, and registers it with Bukkit before returning it.
 */
package org.example.Items.Consumable.Food;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.Ingredients;
import org.example.Main;

public class Honey_Food {

    // Медовик //
    public static ItemStack HoneyPie() {
        // Pumpkin pie is the base material; everything that sets this item apart lives in its
        // meta.
        ItemStack item = new ItemStack(Material.PUMPKIN_PIE);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Медовик");
        NamespacedKey key1 = new NamespacedKey(Main.getInstance(), "honey_pie");
        meta.getPersistentDataContainer().set(key1, PersistentDataType.BYTE, (byte) 1);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        {
            // The model id string mirrors the tag key, so a resource pack can match this item by
            // the same name.
            cmdComponent.setStrings(List.of("honey_pie"));
        }
        meta.setCustomModelDataComponent(cmdComponent);

        FoodComponent foodComponent = meta.getFood();
        {
            // 8 nutrition and 3.5 saturation make this the most filling of the three; waffles give
            // 5 and 3, chips 2 and 2.
            foodComponent.setNutrition(8);
            foodComponent.setSaturation(3.5f);
            foodComponent.setCanAlwaysEat(false);
        }
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }

    // Медовые вафли //
    public static ItemStack HoneyWaffles(){
        ItemStack item = new ItemStack(Material.PUMPKIN_PIE);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Медовые вафли");

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "honey_waffles");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        {
            cmdComponent.setStrings(List.of("honey_waffles"));
        }
        meta.setCustomModelDataComponent(cmdComponent);

        FoodComponent foodComponent = meta.getFood();
        {
            foodComponent.setNutrition(5);
            foodComponent.setSaturation(3f);
            foodComponent.setCanAlwaysEat(false);
        }
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }

    // Медовые чипсы //
    public static ItemStack HoneyChips(){
        // Same display name and tag as the bread chips in BakedPotato_Food, but edible even at
        // full hunger.
        ItemStack item = new ItemStack(Material.PUMPKIN_PIE);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Медовые крекеры");

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "honey_chips");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        {
            cmdComponent.setStrings(List.of("honey_chips"));
        }
        meta.setCustomModelDataComponent(cmdComponent);

        FoodComponent foodComponent = meta.getFood();
        {
            foodComponent.setNutrition(2);
            foodComponent.setSaturation(2f);
            foodComponent.setCanAlwaysEat(true);
        }
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }


    // Рецепты
    public static ShapedRecipe HoneyPieRecipe(JavaPlugin plugin) {
        // Calls HoneyPie afresh, so the result carries the same name, tag, model id and food
        // values as pies built elsewhere.
        ItemStack result = HoneyPie();

        // The recipe key uses the passed plugin's namespace while the item tag uses
        // Main.getInstance(); the namespaces match only when that same plugin is passed.
        NamespacedKey key = new NamespacedKey(plugin, "honey_pie");

        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Rows read top to bottom: three sugar, then egg, honey bottle, egg, then three dough, so
        // one craft uses 3 sugar, 2 eggs, 1 honey bottle and 3 dough.
        recipe.shape("SSS", "EHE", "DDD");

        recipe.setIngredient('H', Material.HONEY_BOTTLE);
        // Dough is matched by ExactChoice against Ingredients.Dough(), so only a stack with that
        // item's meta fits, not any item of its base material.
        recipe.setIngredient('D', new RecipeChoice.ExactChoice(Ingredients.Dough()));
        recipe.setIngredient('S', Material.SUGAR);
        recipe.setIngredient('E', Material.EGG);

        // Registration happens inside this method, so calling it a second time tries to add the
        // same key again.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
    public static ShapedRecipe HoneyWafflesRecipe(JavaPlugin plugin) {
        ItemStack result = HoneyWaffles();

        NamespacedKey key = new NamespacedKey(plugin, "honey_waffles");

        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // The top row of spaces stays empty; egg and honey bottle sit in the middle and right of
        // row two, with two dough below them.
        recipe.shape("   ", " EH", " DD");

        recipe.setIngredient('H', Material.HONEY_BOTTLE);
        recipe.setIngredient('D', new RecipeChoice.ExactChoice(Ingredients.Dough()));
        recipe.setIngredient('E', Material.EGG);

        Bukkit.addRecipe(recipe);
        return recipe;
    }
    public static ShapelessRecipe HoneyChipsRecipe(JavaPlugin plugin) {
        ItemStack result = HoneyChips();

        NamespacedKey key = new NamespacedKey(plugin, "honey_chips");

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);

       // Shapeless: wheat, sugar and a honey bottle in any slots and order yield the chips, with
       // no exact-item checks.
       recipe.addIngredient(Material.WHEAT);
       recipe.addIngredient(Material.SUGAR);
       recipe.addIngredient(Material.HONEY_BOTTLE);

        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
