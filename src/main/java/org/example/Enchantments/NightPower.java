/*
 * Implements a night power enchantment, an integer level under a plugin-scoped key.
 * createNightPowerBook and giveBook make books, and onAnvilPrepare merges a book onto the
 * left-slot item up to level 3. It produces no result when that item carries a "light_power" key
 * in the same plugin namespace. onAnvilClick only messages the player. onEntityDamage runs at the
 * lowest priority and adds 2 damage per level to direct player attacks made during the world's
 * night window with a marked main-hand item.
 */
package org.example.Enchantments;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class NightPower implements Listener {
    private final NamespacedKey nightPowerKey;
    private final JavaPlugin plugin;

    public NightPower(JavaPlugin plugin) {
        // Books, anvil results and the damage check all use this key, so changing "night_power"
        // orphans items marked earlier.
        this.nightPowerKey = new NamespacedKey(plugin, "night_power");
        this.plugin = plugin;
    }

    // Создание книги с заданным уровнем
    public ItemStack createNightPowerBook(int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();

        // Оформление
        meta.setDisplayName(ChatColor.GOLD + "Книга чар: Ночная Сила");
        // The removeIf in onAnvilPrepare matches this prefix, after stripping colours, to replace
        // the line on later combines.
        meta.setLore(List.of(ChatColor.DARK_PURPLE + "Ночная Сила " + toRoman(level)));

        // Устанавливаем custom model data
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("enchanted_tome"));
        meta.setCustomModelDataComponent(cmdComponent);

        // Сохраняем данные
        meta.getPersistentDataContainer().set(nightPowerKey, PersistentDataType.INTEGER, level);
        book.setItemMeta(meta);
        return book;
    }

    // Преобразование числа в римские цифры
    private String toRoman(int number) {
        // Maps 1 to 3 to numerals; any other value is shown as digits.
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(number);
        };
    }

    // Наковальня: объединение книг
    @EventHandler
    public void onAnvilPrepare(PrepareAnvilEvent event) {
        ItemStack left = event.getInventory().getItem(0);
        ItemStack right = event.getInventory().getItem(1);

        if (left == null || right == null) return;
        if (!right.hasItemMeta()) return;

        ItemMeta rightMeta = right.getItemMeta();
        if (!rightMeta.getPersistentDataContainer().has(nightPowerKey, PersistentDataType.INTEGER)) return;

        // Проверка конфликтующих чар
        ItemMeta leftMeta = left.getItemMeta();
        // A fresh key is built on each call for the other enchantment. Setting the result to null
        // empties the output slot, so this book cannot be applied to an item holding that key.
        if (leftMeta != null &&
                leftMeta.getPersistentDataContainer().has(new NamespacedKey(plugin, "light_power"), PersistentDataType.INTEGER)) {
            event.setResult(null);
            return;
        }

        int rightLevel = rightMeta.getPersistentDataContainer().get(nightPowerKey, PersistentDataType.INTEGER);
        int currentLevel = 0;

        // Проверяем существующий уровень
        if (leftMeta != null && leftMeta.getPersistentDataContainer().has(nightPowerKey, PersistentDataType.INTEGER)) {
            currentLevel = leftMeta.getPersistentDataContainer().get(nightPowerKey, PersistentDataType.INTEGER);
        }

        // Новый уровень
        int newLevel;
        // Equal levels step up one: 2+2 gives 3.
        if (currentLevel == rightLevel) {
            newLevel = Math.min(currentLevel + 1, 3);
        } else {
            // Unlike LightingArrows, unequal levels are summed and then capped: 1+2 gives 3, and a
            // plain item (0) with a level 2 book gives 2.
            newLevel = Math.min(currentLevel + rightLevel, 3);
        }

        // Создаем результат
        ItemStack result = left.clone();
        ItemMeta resultMeta = result.getItemMeta();
        resultMeta.getPersistentDataContainer().set(nightPowerKey, PersistentDataType.INTEGER, newLevel);

        List<String> lore = resultMeta.hasLore() ? new ArrayList<>(resultMeta.getLore()) : new ArrayList<>();
        lore.removeIf(line -> ChatColor.stripColor(line).startsWith("Ночная Сила"));
        lore.add(ChatColor.DARK_PURPLE + "Ночная Сила " + toRoman(newLevel));
        resultMeta.setLore(lore);

        result.setItemMeta(resultMeta);
        event.setResult(result);
        // The experience cost equals the new level.
        event.getInventory().setRepairCost(newLevel);
    }

    // Установка чар на книгу в наковальне
    @EventHandler
    public void onAnvilClick(InventoryClickEvent event) {
        // Only messages the player and never alters or cancels the click.
        if (!(event.getInventory() instanceof AnvilInventory)) return;
        if (event.getSlotType() != InventoryType.SlotType.RESULT) return;
        if (event.getCurrentItem() == null) return;

        ItemStack result = event.getCurrentItem();
        if (!result.hasItemMeta()) return;

        ItemMeta meta = result.getItemMeta();
        if (!meta.getPersistentDataContainer().has(nightPowerKey, PersistentDataType.INTEGER)) return;

        // Сообщение игроку
        event.getWhoClicked().sendMessage(ChatColor.DARK_PURPLE + "Вы наложили Ночную Силу!");
    }

    // Логика эффекта (увеличение урона ночью)
    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only melee-style hits count: an arrow fired by a player has the arrow as damager and is
        // skipped here.
        if (!(event.getDamager() instanceof Player player)) return;

        // Определение, ночное ли сейчас время
        long time = player.getWorld().getTime();
        // World time runs from 0 to 23999 ticks, and 13000 to 23000 inclusive counts as night,
        // e.g. 18000 passes and 23500 does not.
        boolean isNight = time >= 13000 && time <= 23000;
        if (!isNight) return;

        ItemStack weapon = player.getInventory().getItemInMainHand();
        if (weapon == null || !weapon.hasItemMeta()) return;

        ItemMeta meta = weapon.getItemMeta();
        if (!meta.getPersistentDataContainer().has(nightPowerKey, PersistentDataType.INTEGER)) return;

        int level = meta.getPersistentDataContainer().get(nightPowerKey, PersistentDataType.INTEGER);
        // Adds 2 per level, e.g. +6 at level 3.
        double extraDamage = 2.0 * level;
        event.setDamage(event.getDamage() + extraDamage);
    }

    /**
     * Clamps to 1–2 and drops any leftovers at the player's location when the inventory is full.
     */
    public void giveBook(Player player, int level) {
        // Ограничиваем уровень книги пределами 1-2
        level = Math.max(1, Math.min(2, level));

        ItemStack book = createNightPowerBook(level);
        for (ItemStack leftover : player.getInventory().addItem(book).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        player.sendMessage(ChatColor.GREEN + "Вы получили книгу чар: " + book.getItemMeta().getDisplayName() + " " + toRoman(level));
    }
}
