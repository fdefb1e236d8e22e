/*
 * Produces three red-tinted water potions used as ingredients (plain, hot and holy blood) and
 * registers two shapeless recipes that upgrade plain blood. Each factory fills PotionMeta with
 * name, lore, colour and base type, then stores a byte marker under its own key; the variants
 * differ only in text and key. Hot blood needs plain blood plus the item from
 * SacrificeMaterials.createRewardItem, holy blood needs plain blood plus a shard of light, and
 * both recipes match ingredients exactly.
 */
package org.example.Items.Material;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionType;
import org.example.Main;

public class Blood
{
    public static ItemStack createBlood()
    {
        ItemStack item = new ItemStack(Material.POTION);
        // The cast holds because a POTION stack carries PotionMeta.
        PotionMeta meta = (PotionMeta) item.getItemMeta();

        meta.setDisplayName(ChatColor.RED + "Бутылёк с кровью.");

        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Собранная в бутыльке кровь. Холодная.",
                ChatColor.GOLD + "Ингредиент."
        ));

        // A custom colour overrides the tint the water base would give, so all three variants show
        // the same red bottle.
        meta.setColor(Color.RED);
        meta.setBasePotionType(PotionType.WATER);

        item.setItemMeta(meta);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "blood_bottle");

        container.set(key, PersistentDataType.BYTE, (byte) 1);

        // This second setItemMeta is what stores the blood_bottle marker, since the meta was
        // changed after the first one was applied.
        item.setItemMeta(meta);

        return item;
    }

    public static ItemStack createHotBlood()
    {
        ItemStack item = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) item.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_RED + "Бутылёк с горячей кровью.");

        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Ваши руки наполняются странным теплом.",
                ChatColor.GOLD + "Ингредиент."
        ));

        meta.setColor(Color.RED);
        meta.setBasePotionType(PotionType.WATER);

        item.setItemMeta(meta);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "hot_blood_bottle");

        // Only this key and the display text separate hot blood from the other two bottles.
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack createHolyBlood()
    {
        ItemStack item = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) item.getItemMeta();

        meta.setDisplayName(ChatColor.DARK_RED + "Бутылёк с... святой кровью.");

        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Ваши руки наполняются странным, но приятным теплом.",
                ChatColor.GOLD + "Ингредиент."
        ));

        meta.setColor(Color.RED);
        meta.setBasePotionType(PotionType.WATER);

        item.setItemMeta(meta);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "holy_blood_bottle");

        container.set(key, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Two ingredients in any order. Both are ExactChoice templates, so a plain blood bottle must
     * carry the blood_bottle marker and the exact text from createBlood to count.
     */
    public static ShapelessRecipe HotBloodRecipe(JavaPlugin plugin)
    {
        ItemStack result = createHotBlood();

        NamespacedKey key = new NamespacedKey(plugin, "hot_blood_recipe");

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);
        recipe.addIngredient(new RecipeChoice.ExactChoice(Blood.createBlood()));
        recipe.addIngredient(new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        Bukkit.addRecipe(recipe);

        return recipe;
    }

    /**
     * Same layout as HotBloodRecipe, with a shard of light in place of the reward item. It has its
     * own key, so both recipes can be registered side by side.
     */
    public static ShapelessRecipe HolyBloodRecipe(JavaPlugin plugin)
    {
        ItemStack result = createHolyBlood();

        NamespacedKey key = new NamespacedKey(plugin, "holy_blood_recipe");

        ShapelessRecipe recipe = new ShapelessRecipe(key, result);
        recipe.addIngredient(new RecipeChoice.ExactChoice(Blood.createBlood()));

        recipe.addIngredient(new RecipeChoice.ExactChoice(SacrificeMaterials.createShardOfLight()));
        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
