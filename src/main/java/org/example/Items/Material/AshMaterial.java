/*
 * Builds two custom crafting ingredients, ash and a tainted bound soul, and registers a shapeless
 * recipe that turns three bound souls plus one ash into that soul. Each stack gets display text, a
 * custom model data string and a persistent byte marker. The recipe calls the factories to build
 * exact-match templates, so any change to a factory's name, lore or marker also changes what the
 * recipe accepts.
 */
package org.example.Items.Material;

import java.util.Arrays;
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
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class AshMaterial {
    /**
     * Returns a new one-item gray dye stack on each call; the marker key is namespaced to the
     * plugin returned by Main.getInstance().
     */
    public static ItemStack createAsh()
    {
        ItemStack ash = new ItemStack(Material.GRAY_DYE);
        ItemMeta meta = ash.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_PURPLE + "Прах.");
        meta.setLore(Arrays.asList(ChatColor.GRAY + "Он невероятно силён.", ChatColor.GOLD + "Ингредиент."));
        ash.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("ash"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "ash");

        // The stored byte is part of the item meta, so exact-match recipes reject a gray dye that
        // lacks it even if the name matches.
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        // Applied a second time because the model string and marker were written to meta after the
        // earlier setItemMeta. getItemMeta hands out a copy, so without this call the stack would
        // lack both.
        ash.setItemMeta(meta);
        return ash;
    }
    public static ItemStack createAshBoundSoul()
    {
        ItemStack soul = new ItemStack(Material.GHAST_TEAR);
        ItemMeta meta = soul.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_PURPLE + "Очернённая связная душа.");
        meta.setLore(Arrays.asList(ChatColor.GRAY + "Невероятно лёгкая, однако липнет к пальцам.", ChatColor.GOLD + "Используется для объединения предметов."));
        soul.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("ash_bound_soul"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "ash_bound_soul");

        container.set(key, PersistentDataType.BYTE, (byte) 1);

        soul.setItemMeta(meta);
        return soul;
    }

    /**
     * Shapeless, so the four ingredients can sit in any grid slots: three bound souls and one ash.
     * Each is an ExactChoice against a freshly built template, so only stacks with matching meta
     * count. The recipe is registered with the server before it is returned.
     */
    public static ShapelessRecipe AshBoundSoulRecipe(JavaPlugin plugin) {
        ItemStack result = createAshBoundSoul();

        NamespacedKey key = new NamespacedKey(plugin, "ash_bound_soul_recipe");

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);
        recipe.addIngredient(new RecipeChoice.ExactChoice(Souls.createBoundSoul()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(Souls.createBoundSoul()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(Souls.createBoundSoul()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(AshMaterial.createAsh()));
        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
