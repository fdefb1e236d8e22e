/*
 * Creates the iced watermelon snack and its shaped recipe. IcedWatermelon builds a melon slice
 * stack with a white name, a string model id, a byte marker under the iced_watermelon key and food
 * values that allow eating at full hunger. icedWatermelonRecipe calls it for the result and
 * registers the recipe with Bukkit before returning it.
 */
package org.example.Items.Consumable.Food;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.inventory.meta.components.FoodComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class Watermelon_Food {

    // Арбуз на палочке //
    public static ItemStack IcedWatermelon(){

        ItemStack item = new ItemStack(Material.MELON_SLICE);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Арбуз на палочке");

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        {
            cmdComponent.setStrings(List.of("iced_watermelon"));
        }
        // Model data is set before the tag here, unlike the other foods; the order makes no
        // difference, since both edit the same meta before setItemMeta.
        meta.setCustomModelDataComponent(cmdComponent);

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "iced_watermelon");
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);

        // Добавляем свойства еды
        FoodComponent foodComponent = meta.getFood();
        {
            foodComponent.setNutrition(2);        // Восстанавливает 2 единицы голода
            foodComponent.setSaturation(0.5f);     // Насыщение
            foodComponent.setCanAlwaysEat(true); // Можно всегда есть
        }
        meta.setFood(foodComponent);

        item.setItemMeta(meta);
        return item;
    }
    // Рецепты
    public static ShapedRecipe icedWatermelonRecipe(JavaPlugin plugin) {
        ItemStack result = IcedWatermelon();

        NamespacedKey key = new NamespacedKey(plugin, "iced_watermelon");

        ShapedRecipe recipe = new ShapedRecipe(key, result);

        // Sugar in all four corners, ice on the top, left and right edges, the melon slice in the
        // centre and a stick at the bottom middle: 4 sugar, 3 ice, 1 slice, 1 stick.
        recipe.shape("SIS", "IMI", "STS");

        // Only the material is checked, so the centre accepts any melon slice, including an
        // already iced one.
        recipe.setIngredient('M', Material.MELON_SLICE);
        recipe.setIngredient('T', Material.STICK);
        recipe.setIngredient('I', Material.ICE);
        recipe.setIngredient('S', Material.SUGAR);

        Bukkit.addRecipe(recipe);
        return recipe;
    }


}
