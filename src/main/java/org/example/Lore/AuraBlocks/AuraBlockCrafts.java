package org.example.Lore.AuraBlocks;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Material.Blood;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;

/**
 * Registers the shaped recipes that craft aura blocks. Each recipe uses its own key under this
 * plugin's namespace, so a new recipe needs a key the others do not use.
 */
public class AuraBlockCrafts {

    //Класс для реегистрации рецептов

    public static void registerRecipe(JavaPlugin plugin) {
        // The registrations are independent, so their order does not matter.
        registerDeathAuraBlockRecipe(plugin);
        registerLightAuraBlockRecipe(plugin);
        registerStrangeAuraBlockRecipe(plugin);

        registerWarmerAuraBlockRecipe(plugin);
        registerCoolingAuraBlockRecipe(plugin);

    }

    /**
     * The result is built once, at registration, with radius 10. Every craft of this recipe
     * therefore yields a block whose lore and stored radius say 10.
     */
    public static void registerDeathAuraBlockRecipe(JavaPlugin plugin) {
        // Создаём ItemStack для кастомного предмета
        ItemStack result = AuraBlockList.createDeathAuraBlock(10);

        // Создаём NamespacedKey для рецепта (уникальный идентификатор рецепта)
        NamespacedKey recipeKey = new NamespacedKey(plugin, "death_aura_block_recipe");

        // Создаём форменный рецепт (ShapedRecipe)
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // Задаём форму крафтинга
        recipe.shape(
                "BBB",
                "BRB",
                "BBB"
        );

        // Устанавливаем ингредиенты с помощью ExactChoice для кастомных предметов
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(OtherMaterials.createBloodFlask())); // Центр — кровавая колба
        // ExactChoice compares the whole item, including name, lore and stored data. Only items
        // built by these factory methods fit, and a renamed or otherwise changed item will not.
        // The recipe takes eight of them around one blood flask.
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHotBlood())); // Вокруг — горячая кровь

        // Добавляем рецепт на сервер
        Bukkit.addRecipe(recipe);
    }

    public static void registerLightAuraBlockRecipe(JavaPlugin plugin) {
        // Создаём ItemStack для кастомного предмета
        ItemStack result = AuraBlockList.createLightAuraBlock(10);

        // Создаём NamespacedKey для рецепта (уникальный идентификатор рецепта)
        NamespacedKey recipeKey = new NamespacedKey(plugin, "light_aura_block_recipe");

        // Создаём форменный рецепт (ShapedRecipe)
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // Задаём форму крафтинга
        recipe.shape(
                "BBB",
                "BRB",
                "BBB"
        );

        // Устанавливаем ингредиенты с помощью ExactChoice для кастомных предметов
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(OtherMaterials.createBloodFlask())); // Центр — кровавая колба
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHolyBlood())); // Вокруг — святая кровь

        // Добавляем рецепт на сервер
        Bukkit.addRecipe(recipe);
    }

    public static void registerStrangeAuraBlockRecipe(JavaPlugin plugin) {
        // Создаём ItemStack для кастомного предмета
        ItemStack result = AuraBlockList.createStrangerBlock(10);

        // Создаём NamespacedKey для рецепта (уникальный идентификатор рецепта)
        NamespacedKey recipeKey = new NamespacedKey(plugin, "stranger_aura_block_recipe");

        // Создаём форменный рецепт (ShapedRecipe)
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // Задаём форму крафтинга
        recipe.shape(
                "BBB",
                "BRB",
                "BBB"
        );

        // Устанавливаем ингредиенты с помощью ExactChoice для кастомных предметов
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(OtherMaterials.createBloodFlask())); // Центр — кровавая колба
        // The first three recipes use the same shape and centre, so the surrounding ingredient
        // alone decides which block is crafted.
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createFlightSoul())); // Вокруг — души полёта

        // Добавляем рецепт на сервер
        Bukkit.addRecipe(recipe);
    }

    /**
     * This recipe shares its shape and its B and R ingredients with the cooling recipe, so only
     * the corner material tells the two apart.
     */
    public static void registerWarmerAuraBlockRecipe(JavaPlugin plugin) {
        // Создаем ItemStack для кастомного предмета
        ItemStack result = AuraBlockList.createWarmerBlock(10);

        // Создаем NamespacedKey для рецепта
        NamespacedKey recipeKey = new NamespacedKey(plugin, "warmer_aura_block_recipe");

        // Создаем рецепт
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // Форма крафта:
        // MBM
        // BRB
        // MBM
        recipe.shape(
                "MBM",
                "BRB",
                "MBM"
        );

        // This centre takes the plain flask, not the blood flask used by the first three recipes.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(OtherMaterials.createFlask())); // Центр — колба
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem())); // Вокруг — награда

        // A plain Material ingredient matches any magma block, whatever its name or stored data.
        recipe.setIngredient('M', Material.MAGMA_BLOCK); // Угол — магмовый блок

        // Регистрируем рецепт
        Bukkit.addRecipe(recipe);
    }

    public static void registerCoolingAuraBlockRecipe(JavaPlugin plugin) {
        // Создаем ItemStack для кастомного предмета
        ItemStack result = AuraBlockList.createCoolerBlock(10);

        // Создаем NamespacedKey для рецепта
        NamespacedKey recipeKey = new NamespacedKey(plugin, "cooler_aura_block_recipe");

        // Создаем рецепт
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

        // Форма крафта:
        // MBM
        // BRB
        // MBM
        recipe.shape(
                "MBM",
                "BRB",
                "MBM"
        );

        recipe.setIngredient('R', new RecipeChoice.ExactChoice(OtherMaterials.createFlask())); // Центр — колба
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem())); // Вокруг — награда

        // Only ICE matches here; other kinds of ice are different materials.
        recipe.setIngredient('M', Material.ICE); // Угол — лёд

        // Регистрируем рецепт
        Bukkit.addRecipe(recipe);
    }

}
