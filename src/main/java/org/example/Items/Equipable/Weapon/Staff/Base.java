/*
 * Builds the ingredient items for staff crafting as Bukkit ItemStacks, one static factory per
 * item, each returning a fresh stack on every call with no shared state. Every factory follows the
 * same sequence: create a stack of a fixed material, take its meta, set a coloured display name
 * and a two-line lore, then write the meta back. Each soul and its stone counterpart use the same
 * dye material and name colour, and differ only in display name and lore text. Staff() is the one
 * factory that also adds an enchantment, and it hides that enchantment from the tooltip.
 */
package org.example.Items.Equipable.Weapon.Staff;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * All methods are static and keep nothing between calls, so each caller gets its own stack and can
 * change its amount or meta without affecting later results.
 */
public class Base {
    public static ItemStack Stick() {
        ItemStack item = new ItemStack(Material.STICK);
        // getItemMeta returns a copy of the stack's meta, so the edits below reach the item only
        // when setItemMeta runs at the end; every factory relies on this same order.
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Странная палка.");
        // Every item's lore is exactly two lines: a gray description, then a gold tag line whose
        // text is identical across all factories in this class.
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Прочна и закручена.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack Core() {
        // The item's identity rests only on its name and lore, since the material alone does not
        // mark it as an ingredient.
        ItemStack item = new ItemStack(Material.HEART_OF_THE_SEA);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Волшебное ядро.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Обладает такой силой, которая вам и не снилась.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack Claw() {
        // The anvil block material is the base here, so the claw appears as an anvil in
        // inventories and shares that material with any ordinary anvil.
        ItemStack item = new ItemStack(Material.ANVIL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Прочные клешни.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Лучше не засовывать пальцы внутрь.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack Staff() {
        // This uses the same STICK material as Stick(). The two differ only in name, lore and the
        // enchantment added below, so code that must tell them apart has to read the meta, not the
        // material.
        ItemStack item = new ItemStack(Material.STICK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GRAY + "Пустой посох.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Невероятно удобная палка!",
                ChatColor.GOLD + "Ингредиент."
        ));
        // HIDE_ENCHANTS keeps the Mending line out of the tooltip, while the client still draws
        // the enchantment glint.
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        // The meta is written back before the enchantment is added. If addUnsafeEnchantment ran
        // first, writing this earlier copy back afterwards would replace the item's meta with one
        // that lacks Mending.
        item.setItemMeta(meta);
        // Mending cannot normally go on a stick; added only for the glint
        item.addUnsafeEnchantment(Enchantment.MENDING, 1);
        return item;
    }


    // fireSoul
    public static ItemStack FireSoul() {
        // This and FireStone() both use ORANGE_DYE. Each soul and its stone share a dye and a gold
        // name, so any check that compares material alone cannot tell them apart.
        ItemStack item = new ItemStack(Material.ORANGE_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Огненный дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Маленькое пламя, вьющееся у вас в руках.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    // natureSoul
    public static ItemStack NatureSoul() {
        // LIME_DYE is also used by NatureStone(); only the name and lore separate the two.
        ItemStack item = new ItemStack(Material.LIME_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Природный дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Шипастый кусок корня. Будто живой.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    // deathSoul
    public static ItemStack DeathSoul() {
        // This shares BLACK_DYE with DeathStone().
        ItemStack item = new ItemStack(Material.BLACK_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Смертельный дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "От него несёт властью и плотью.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    // soundSoul
    public static ItemStack SoundSoul() {
        // This shares CYAN_DYE with SoundStone().
        ItemStack item = new ItemStack(Material.CYAN_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Звучащий дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Тихо дребезжит.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    // waterSoul
    public static ItemStack WaterSoul() {
        // This shares LIGHT_BLUE_DYE with WaterStone().
        ItemStack item = new ItemStack(Material.LIGHT_BLUE_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Водяной дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Плещется и ласкает ваши ладони.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }


    // Теперь волшебные камни
    // fireStone

    public static ItemStack FireStone() {
        // This is the stone counterpart of FireSoul(): same material and name colour, with a
        // reworded display name and lore.
        ItemStack item = new ItemStack(Material.ORANGE_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Заключённый огненный дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Маленькое пламя, вьющееся внутри бесконечного сосуда.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack NatureStone() {
        ItemStack item = new ItemStack(Material.LIME_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Заключённый природный дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Шипастый кусок корня. Застыл внутри бесконечного сосуда.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack DeathStone() {
        ItemStack item = new ItemStack(Material.BLACK_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Заключённый смертельный дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Запах утил, дух заключён внутри бесконечного сосуда.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack SoundStone() {
        ItemStack item = new ItemStack(Material.CYAN_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Заключённый звучащий дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Дребезжание слышно даже за пределами бесконечного сосуда.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack WaterStone() {
        ItemStack item = new ItemStack(Material.LIGHT_BLUE_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Заключённый водяной дух.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Плещется и ласкает стены бесконечного сосуда.",
                ChatColor.GOLD + "Ингредиент."
        ));
        item.setItemMeta(meta);
        return item;
    }
}
