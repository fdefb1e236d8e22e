/*
 * Creates three milkshakes and an airy pastry, plus a crafting recipe for each. Each builder takes
 * a vanilla food material, sets the display name, marks the stack with a byte under its own key in
 * the plugin namespace, sets a string model id and overrides the food values; all four allow
 * eating at full hunger. Each recipe method calls its builder for the result, registers a shaped
 * recipe with Bukkit and returns it. The three shake recipes share one layout and differ only in
 * the centre fruit.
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
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.Ingredients;
import org.example.Main;

public class Milk_Food {

    // Молочный коктейль //
    // Ягодный коктейль
    public static ItemStack BerryMilkshake(){
        // Mushroom stew is the base material for all three shakes; name, tag, model and food
        // values are all set on its meta.
        ItemStack item = new ItemStack(Material.MUSHROOM_STEW);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Ягодный милкшейк");

        // The tag key berry_shake differs from the recipe key berry_milkshake; the two are
        // separate identifiers, one stored on the item and one naming the recipe.
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "berry_shake");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        // Установка Custom Model Data через компонент
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        {
            // The model id string equals the tag key, so item tag and model share one name.
            cmdComponent.setStrings(List.of("berry_shake"));
        }
        meta.setCustomModelDataComponent(cmdComponent);

        // Добавляем свойства еды
        FoodComponent foodComponent = meta.getFood();
        {
            foodComponent.setNutrition(4);        // Восстанавливает 4 единицы голода
            foodComponent.setSaturation(2.0f);     // Насыщение
            foodComponent.setCanAlwaysEat(true); // Можно есть полному игроку
        }
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }
    // Яблочный коктейль
    public static ItemStack AppleMilkshake(){
        ItemStack item = new ItemStack(Material.MUSHROOM_STEW);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Яблочный милкшейк");

        // As with the berry shake, this tag key apple_shake is distinct from the recipe key
        // apple_milkshake.
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "apple_shake");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        // Установка Custom Model Data через компонент
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        {
            cmdComponent.setStrings(List.of("apple_shake"));
        }
        meta.setCustomModelDataComponent(cmdComponent);

        // Добавляем свойства еды
        FoodComponent foodComponent = meta.getFood();
        {
            foodComponent.setNutrition(4);        // Восстанавливает 4 единицы голода
            foodComponent.setSaturation(2.0f);     // Насыщение
            foodComponent.setCanAlwaysEat(true); // Можно всегда есть
        }
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }
    // Золотой яблочный коктейль
    public static ItemStack GAppleMilkshake(){
        ItemStack item = new ItemStack(Material.MUSHROOM_STEW);
        ItemMeta meta = item.getItemMeta();

        // A gold rather than white name colour sets this shake apart from the other two.
        meta.setDisplayName(ChatColor.GOLD + "Золотой яблочный милкшейк");

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "gapple_shake");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        // Установка Custom Model Data через компонент
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        {
            cmdComponent.setStrings(List.of("gapple_shake"));
        }
        meta.setCustomModelDataComponent(cmdComponent);

        // Добавляем свойства еды
        FoodComponent foodComponent = meta.getFood();
        {
            // 6 nutrition and 3.2 saturation, against 4 and 2.0 for the berry and apple shakes.
            foodComponent.setNutrition(6);        // Восстанавливает 6 единиц голода
            foodComponent.setSaturation(3.2f);     // Насыщение
            foodComponent.setCanAlwaysEat(true); // Можно всегда есть
        }
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }

    // Рецепты
    public static ShapedRecipe BerryMilkshakeRecipe(JavaPlugin plugin) {
        ItemStack result = BerryMilkshake();

        NamespacedKey key = new NamespacedKey(plugin, "berry_milkshake");

        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Milk bucket on top, sugar either side of the sweet berries, glass bottle at the bottom
        // centre: one craft uses 1 milk, 2 sugar, 1 berries and 1 bottle, and the corners stay
        // empty.
        recipe.shape(" M ", "SRS", " B ");

        // Milk and bottle are plain material choices, so any milk bucket or glass bottle fits,
        // with no meta check.
        recipe.setIngredient('M', Material.MILK_BUCKET);
        recipe.setIngredient('B', Material.GLASS_BOTTLE);
        recipe.setIngredient('S', Material.SUGAR);
        recipe.setIngredient('R', Material.SWEET_BERRIES);

        Bukkit.addRecipe(recipe);
        return recipe;
    }
    public static ShapedRecipe AppleMilkshakeRecipe(JavaPlugin plugin) {
        ItemStack result = AppleMilkshake();

        NamespacedKey key = new NamespacedKey(plugin, "apple_milkshake");

        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Same layout as the berry shake, with an apple in the centre.
        recipe.shape(" M ", "SAS", " B ");

        recipe.setIngredient('M', Material.MILK_BUCKET);
        recipe.setIngredient('B', Material.GLASS_BOTTLE);
        recipe.setIngredient('S', Material.SUGAR);
        recipe.setIngredient('A', Material.APPLE);

        Bukkit.addRecipe(recipe);
        return recipe;
    }
    public static ShapedRecipe GAppleMilkshakeRecipe(JavaPlugin plugin) {
        ItemStack result = GAppleMilkshake();

        NamespacedKey key = new NamespacedKey(plugin, "gapple_milkshake");

        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Same layout again; the centre needs a golden apple, and as a plain material choice it
        // excludes the enchanted golden apple, which is a separate material.
        recipe.shape(" M ", "SGS", " B ");

        recipe.setIngredient('M', Material.MILK_BUCKET);
        recipe.setIngredient('B', Material.GLASS_BOTTLE);
        recipe.setIngredient('S', Material.SUGAR);
        recipe.setIngredient('G', Material.GOLDEN_APPLE);

        Bukkit.addRecipe(recipe);
        return recipe;
    }

    // Воздушное пирожное //
    public static ItemStack MilkAirBun(){
        // Bread is the base material here, unlike the stew used for the shakes.
        ItemStack item = new ItemStack(Material.BREAD);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Воздушное пирожное");
        // The tag key air_bun and the recipe key milk_air_bun are separate identifiers, as with
        // the shakes.
        NamespacedKey key1 = new NamespacedKey(Main.getInstance(), "air_bun");
        meta.getPersistentDataContainer().set(key1, PersistentDataType.BYTE, (byte) 1);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        {
            cmdComponent.setStrings(List.of("air_bun"));
        }
        meta.setCustomModelDataComponent(cmdComponent);

        FoodComponent foodComponent = meta.getFood();
        {
            foodComponent.setNutrition(4);        // Восстанавливает 4 единицы голода
            foodComponent.setSaturation(2.0f);     // Насыщение
            foodComponent.setCanAlwaysEat(true); // Можно всегда есть
        }
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }
    // Рецепты
    public static ShapedRecipe MilkAirBunRecipe(JavaPlugin plugin) {
        ItemStack result = MilkAirBun();

        NamespacedKey key = new NamespacedKey(plugin, "milk_air_bun");

        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Empty top row; egg, milk bucket, egg across the middle and one dough centred below.
        recipe.shape("   ", "EME", " D ");

        recipe.setIngredient('M', Material.MILK_BUCKET);
        recipe.setIngredient('E', Material.EGG);
        // Dough must match Ingredients.Dough() exactly via ExactChoice; any other stack of the
        // same material is rejected.
        recipe.setIngredient('D', new RecipeChoice.ExactChoice(Ingredients.Dough()));

        // Each recipe method registers on every call, so a second call tries to add the same key
        // again.
        Bukkit.addRecipe(recipe);
        return recipe;
    }

}
