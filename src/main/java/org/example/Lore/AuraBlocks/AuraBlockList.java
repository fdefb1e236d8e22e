package org.example.Lore.AuraBlocks;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

/**
 * Builds the aura block items. Each one carries three persistent data entries under this plugin's
 * namespace: aura_radius as an INTEGER, is_aura_block as BYTE 1, and a per-type key as BYTE 1.
 * Code that reads them back must use the same key names and data types.
 */
public class AuraBlockList {

    /**
     * The radius is written twice: into the lore, which is only display text, and into
     * aura_radius, which is the stored value. For radius 10 the lore shows "Радиус: 10" and
     * aura_radius holds 10. No range check is made, so zero or negative values are stored as
     * given.
     */
    public static ItemStack createDeathAuraBlock(int radius) {
        // Создаём предмет с иконкой Nether Wart Block
        ItemStack item = new ItemStack(Material.NETHER_WART_BLOCK);

        // Получаем метаданные предмета для изменения свойств
        ItemMeta meta = item.getItemMeta();

        // Устанавливаем красивое имя предмета
        meta.setDisplayName(ChatColor.DARK_RED + "Блок смерти");

        // Устанавливаем описание предмета (лор)
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Усиливает альянс смерти в области.",
                ChatColor.GRAY + "Радиус: " + radius,
                ChatColor.GOLD + "Аура-блок."
        ));

        // This key marks the block type. The stored byte is
        // always 1, so the presence of the key is what identifies a death aura block.
        NamespacedKey typeKey = new NamespacedKey(Main.getInstance(), "death_aura_block");

        // Сохраняем радиус в информацию о предмете
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "aura_radius"),
                PersistentDataType.INTEGER, radius
        );

        // Помечаем предмет как аура-блок
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "is_aura_block"),
                PersistentDataType.BYTE, (byte) 1
        );

        // The three set calls use different keys, so their order does not matter and none
        // overwrites another.
        meta.getPersistentDataContainer().set(typeKey, PersistentDataType.BYTE, (byte) 1);

        // Обновляем предмет с изменёнными метаданными
        item.setItemMeta(meta);

        // The returned stack holds a single item.
        return item;
    }

    /**
     * The light block uses the same material as the cooler block. The material cannot tell the two
     * apart; only the light_aura_block key does.
     */
    public static ItemStack createLightAuraBlock(int radius) {
        // Создаём предмет с иконкой Sea Lantern
        ItemStack item = new ItemStack(Material.SEA_LANTERN);

        // Получаем метаданные предмета для изменения свойств
        ItemMeta meta = item.getItemMeta();

        // Устанавливаем красивое имя предмета
        meta.setDisplayName(ChatColor.AQUA + "Блок света");

        // Устанавливаем описание предмета (лор)
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Усиливает хранителей света в области.",
                ChatColor.GRAY + "Радиус: " + radius,
                ChatColor.GOLD + "Аура-блок."
        ));

        NamespacedKey typeKey = new NamespacedKey(Main.getInstance(), "light_aura_block");

        // Сохраняем радиус в информацию о предмете
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "aura_radius"),
                PersistentDataType.INTEGER, radius
        );

        // Помечаем предмет как аура-блок
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "is_aura_block"),
                PersistentDataType.BYTE, (byte) 1
        );

        meta.getPersistentDataContainer().set(typeKey, PersistentDataType.BYTE, (byte) 1);

        // Обновляем предмет с изменёнными метаданными
        item.setItemMeta(meta);

        return item;
    }

    /**
     * Stranger and warmer blocks are both SHROOMLIGHT. Tell them apart by the stranger_aura_block
     * key rather than by material.
     */
    public static ItemStack createStrangerBlock(int radius) {
        // Создаём предмет с иконкой Shroomlight
        ItemStack item = new ItemStack(Material.SHROOMLIGHT);

        // Получаем метаданные предмета для изменения свойств
        ItemMeta meta = item.getItemMeta();

        // Устанавливаем красивое имя предмета
        meta.setDisplayName(ChatColor.YELLOW + "Блок странников");

        // Устанавливаем описание предмета (лор)
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Усиливает странников в области.",
                ChatColor.GRAY + "Радиус: " + radius,
                ChatColor.GOLD + "Аура-блок."
        ));

        NamespacedKey typeKey = new NamespacedKey(Main.getInstance(), "stranger_aura_block");

        // Сохраняем радиус в информацию о предмете
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "aura_radius"),
                PersistentDataType.INTEGER, radius
        );

        // Помечаем предмет как аура-блок
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "is_aura_block"),
                PersistentDataType.BYTE, (byte) 1
        );

        meta.getPersistentDataContainer().set(typeKey, PersistentDataType.BYTE, (byte) 1);

        // Обновляем предмет с изменёнными метаданными
        item.setItemMeta(meta);

        return item;
    }

    /**
     * This block has the same material as the stranger block; warmer_aura_block is the only entry
     * that separates them.
     */
    public static ItemStack createWarmerBlock(int radius) {
        // Создаём предмет с иконкой Shroomlight
        ItemStack item = new ItemStack(Material.SHROOMLIGHT);

        // Получаем метаданные предмета для изменения свойств
        ItemMeta meta = item.getItemMeta();

        // Устанавливаем красивое имя предмета
        meta.setDisplayName(ChatColor.GOLD + "Блок тепла");

        // Устанавливаем описание предмета (лор)
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Согревает в области.",
                ChatColor.GRAY + "Радиус: " + radius,
                ChatColor.GOLD + "Аура-блок."
        ));

        NamespacedKey typeKey = new NamespacedKey(Main.getInstance(), "warmer_aura_block");

        // Сохраняем радиус в информацию о предмете
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "aura_radius"),
                PersistentDataType.INTEGER, radius
        );

        // Помечаем предмет как аура-блок
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "is_aura_block"),
                PersistentDataType.BYTE, (byte) 1
        );

        meta.getPersistentDataContainer().set(typeKey, PersistentDataType.BYTE, (byte) 1);

        // Обновляем предмет с изменёнными метаданными
        item.setItemMeta(meta);

        return item;
    }

    /**
     * This block has the same SEA_LANTERN material as the light block; cooler_aura_block
     * identifies it.
     */
    public static ItemStack createCoolerBlock(int radius) {
        // Создаём предмет с иконкой Sea Lantern
        ItemStack item = new ItemStack(Material.SEA_LANTERN);

        // Получаем метаданные предмета для изменения свойств
        ItemMeta meta = item.getItemMeta();

        // Устанавливаем красивое имя предмета
        meta.setDisplayName(ChatColor.BLUE + "Блок холода");

        // Устанавливаем описание предмета (лор)
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Остужает в области.",
                ChatColor.GRAY + "Радиус: " + radius,
                ChatColor.GOLD + "Аура-блок."
        ));

        NamespacedKey typeKey = new NamespacedKey(Main.getInstance(), "cooler_aura_block");

        // Сохраняем радиус в информацию о предмете
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "aura_radius"),
                PersistentDataType.INTEGER, radius
        );

        // Помечаем предмет как аура-блок
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "is_aura_block"),
                PersistentDataType.BYTE, (byte) 1
        );

        meta.getPersistentDataContainer().set(typeKey, PersistentDataType.BYTE, (byte) 1);

        // Обновляем предмет с изменёнными метаданными
        item.setItemMeta(meta);

        return item;
    }

    /**
     * This factory follows the same layout as the others, with calming_aura_block as its type key
     * and white glazed terracotta as its material.
     */
    public static ItemStack createCalmingBlock(int radius) {
        // Создаём предмет с иконкой White Glazed Terracotta
        ItemStack item = new ItemStack(Material.WHITE_GLAZED_TERRACOTTA);

        // Получаем метаданные предмета для изменения свойств
        ItemMeta meta = item.getItemMeta();

        // Устанавливаем красивое имя предмета
        meta.setDisplayName(ChatColor.AQUA + "Успокаивающий блок");

        // Устанавливаем описание предмета (лор)
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Повышает рассудок в области.",
                ChatColor.GRAY + "Радиус: " + radius,
                ChatColor.GOLD + "Аура-блок."
        ));

        NamespacedKey typeKey = new NamespacedKey(Main.getInstance(), "calming_aura_block");

        // Сохраняем радиус в информацию о предмете
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "aura_radius"),
                PersistentDataType.INTEGER, radius
        );

        // Помечаем предмет как аура-блок
        meta.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "is_aura_block"),
                PersistentDataType.BYTE, (byte) 1
        );

        meta.getPersistentDataContainer().set(typeKey, PersistentDataType.BYTE, (byte) 1);

        // Обновляем предмет с изменёнными метаданными
        item.setItemMeta(meta);

        return item;
    }

}
