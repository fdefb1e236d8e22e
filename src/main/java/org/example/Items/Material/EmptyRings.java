/*
 * Defines iron, gold and diamond rings as tagged nugget stacks and registers a shaped recipe for
 * each. The recipes mirror the amulet set but use a closed loop of four N cells and no ingot. Iron
 * and gold rings take four plain nuggets of their metal; the diamond ring takes four exact diamond
 * dust stacks from DiaChanges. Each factory writes text, applies the meta once, adds a model
 * string and byte marker, then applies it again so those two reach the stack.
 */
package org.example.Items.Material;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Global.GameChanges.ResourceChanges.DiaChanges;
import org.example.Main;

public class EmptyRings {
    /**
     * Returns a single iron nugget tagged iron_ring; the marker key is namespaced to the plugin
     * returned by Main.getInstance().
     */
    public static ItemStack createIronRing()
    {
        ItemStack ring = new ItemStack(Material.IRON_NUGGET);
        ItemMeta meta = ring.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Стальное кольцо");
        meta.setLore(List.of(
                ChatColor.GRAY + "Обычное стальное кольцо.",
                ChatColor.GOLD + "Ингредиент."
        ));

        ring.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("iron_ring"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "iron_ring");

        container.set(key, PersistentDataType.BYTE, (byte) 1);

        // The final setItemMeta stores the model string and marker; getItemMeta gave a copy, so
        // edits after the first setItemMeta would otherwise be lost.
        ring.setItemMeta(meta);

        return ring;
    }

    public static ShapedRecipe IronRingRecipe(JavaPlugin plugin)
    {
        ItemStack ring = createIronRing();

        NamespacedKey key = new NamespacedKey(plugin, "iron_ring_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, ring);

        // The four N cells sit at top-middle, middle-left, middle-right and bottom-middle around
        // an empty centre. The corners and centre must stay empty, so four nuggets make one ring.
        recipe.shape(" N ",
                     "N N",
                     " N ");


        // This is the only ingredient key, matched by type alone, so any iron nugget fills each of
        // the four cells.
        recipe.setIngredient('N', Material.IRON_NUGGET);

        Bukkit.addRecipe(recipe);

        return recipe;
    }

    public static ItemStack createGoldRing()
    {
        ItemStack ring = new ItemStack(Material.GOLD_NUGGET);
        ItemMeta meta = ring.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Золотое кольцо");
        meta.setLore(List.of(
                ChatColor.GRAY + "Обычное золотое кольцо.",
                ChatColor.GOLD + "Ингредиент."
        ));

        ring.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("gold_ring"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "gold_ring");

        container.set(key, PersistentDataType.BYTE, (byte) 1);

        ring.setItemMeta(meta);

        return ring;
    }

    public static ShapedRecipe GoldRingRecipe(JavaPlugin plugin)
    {
        ItemStack ring = createGoldRing();

        NamespacedKey key = new NamespacedKey(plugin, "gold_ring_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, ring);

        recipe.shape(" N ",
                     "N N",
                     " N ");


        // Same four-cell loop as the iron ring, filled with gold nuggets of any meta.
        recipe.setIngredient('N', Material.GOLD_NUGGET);

        Bukkit.addRecipe(recipe);

        return recipe;
    }

    public static ItemStack createDiamondRing()
    {
        ItemStack ring = new ItemStack(Material.GOLD_NUGGET);
        ItemMeta meta = ring.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Алмазное кольцо");
        meta.setLore(List.of(
                ChatColor.GRAY + "Обычное алмазное кольцо.",
                ChatColor.GOLD + "Ингредиент."
        ));
        // The level 1 MENDING with the limit check waived adds a glint, and the flag hides the
        // enchantment from the tooltip.
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        ring.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("diamond_ring"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "diamond_ring");

        container.set(key, PersistentDataType.BYTE, (byte) 1);

        ring.setItemMeta(meta);

        return ring;
    }

    public static ShapedRecipe DiamondRingRecipe(JavaPlugin plugin)
    {
        ItemStack ring = createDiamondRing();
        // Built only to obtain the diamond dust template used in the single ingredient below.
        DiaChanges diaChanges = new DiaChanges(Main.getInstance());

        NamespacedKey key = new NamespacedKey(plugin, "diamond_ring_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, ring);

        recipe.shape(" N ",
                     "N N",
                     " N ");


        // All four cells demand exact diamond dust; unlike the diamond amulet, no plain diamond is
        // used, so one ring costs four dust stacks.
        recipe.setIngredient('N', new RecipeChoice.ExactChoice(diaChanges.createDiaDust()));

        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
