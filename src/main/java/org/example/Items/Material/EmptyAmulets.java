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

public class EmptyAmulets
{
    /**
     * The result is an iron nugget, told apart from a plain one by its name, lore, the model
     * string iron_amulet and the byte marker.
     */
    public static ItemStack createIronAmulet()
    {
        ItemStack amulet = new ItemStack(Material.IRON_NUGGET);
        ItemMeta meta = amulet.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Стальной амулет");
        meta.setLore(List.of(
                ChatColor.GRAY + "Обычный стальной амулет.",
                ChatColor.GOLD + "Ингредиент."
        ));

        amulet.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("iron_amulet"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "iron_amulet");

        container.set(key, PersistentDataType.BYTE, (byte) 1);

        // The final setItemMeta is what stores the model string and marker; getItemMeta returned a
        // copy, so edits made after the first call would otherwise not reach the stack.
        amulet.setItemMeta(meta);

        return amulet;
    }

    public static ShapedRecipe IronAmuletRecipe(JavaPlugin plugin)
    {
        ItemStack amulet = createIronAmulet();

        NamespacedKey key = new NamespacedKey(plugin, "iron_amulet_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, amulet);

        // Rows read top to bottom: nuggets at top-middle, middle-left and middle-right, and the
        // ingot at bottom-middle. That makes three nuggets and one ingot per craft, and the blank
        // cells must stay empty.
        recipe.shape(" N ",
                     "N N",
                     " I ");


        // Material ingredients match by item type alone and ignore name and meta, so any iron
        // nugget fills an N cell.
        recipe.setIngredient('N', Material.IRON_NUGGET);
        recipe.setIngredient('I', Material.IRON_INGOT);

        Bukkit.addRecipe(recipe);

        return recipe;
    }

    public static ItemStack createGoldAmulet()
    {
        ItemStack amulet = new ItemStack(Material.GOLD_NUGGET);
        ItemMeta meta = amulet.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Золотой амулет");
        meta.setLore(List.of(
                ChatColor.GRAY + "Обычный золотой амулет.",
                ChatColor.GOLD + "Ингредиент."
        ));

        amulet.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("gold_amulet"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "gold_amulet");

        container.set(key, PersistentDataType.BYTE, (byte) 1);

        amulet.setItemMeta(meta);

        return amulet;
    }

    public static ShapedRecipe GoldAmuletRecipe(JavaPlugin plugin)
    {
        ItemStack amulet = createGoldAmulet();

        NamespacedKey key = new NamespacedKey(plugin, "gold_amulet_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, amulet);

        recipe.shape(" N ",
                     "N N",
                     " I ");


        // Same pattern as the iron amulet, with gold nuggets in the three N cells and a gold ingot
        // below.
        recipe.setIngredient('N', Material.GOLD_NUGGET);
        recipe.setIngredient('I', Material.GOLD_INGOT);

        Bukkit.addRecipe(recipe);

        return recipe;
    }

    public static ItemStack createDiamondAmulet()
    {
        ItemStack amulet = new ItemStack(Material.GOLD_NUGGET);
        ItemMeta meta = amulet.getItemMeta();

        meta.setDisplayName(ChatColor.WHITE + "Алмазный амулет");
        meta.setLore(List.of(
                ChatColor.GRAY + "Обычный алмазный амулет.",
                ChatColor.GOLD + "Ингредиент."
        ));
        // MENDING at level 1, with true waiving the level limit check, gives the stack an
        // enchantment glint; HIDE_ENCHANTS keeps the enchantment line out of the tooltip.
        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        amulet.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("diamond_amulet"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "diamond_amulet");

        container.set(key, PersistentDataType.BYTE, (byte) 1);

        amulet.setItemMeta(meta);

        return amulet;
    }

    public static ShapedRecipe DiamondAmuletRecipe(JavaPlugin plugin)
    {
        ItemStack amulet = createDiamondAmulet();
        // A DiaChanges instance is created here only to call createDiaDust for the exact-match
        // template.
        DiaChanges diaChanges = new DiaChanges(Main.getInstance());

        NamespacedKey key = new NamespacedKey(plugin, "diamond_amulet_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, amulet);

        recipe.shape(" N ",
                     "N N",
                     " I ");


        recipe.setIngredient('N', new RecipeChoice.ExactChoice(diaChanges.createDiaDust()));
        recipe.setIngredient('I', Material.DIAMOND);

        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
