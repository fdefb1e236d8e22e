/*
 * Implements a "skill_book" enchantment that follows the same pattern as the other two.
 * createNightPowerBook, called by giveBook, builds books that carry a level under this key.
 * onAnvilPrepare merges a book onto the left-slot item, summing unequal levels and capping at 3,
 * and onAnvilClick messages the player. No handler in this file reads the level to change
 * gameplay; it is only stored and shown in the lore.
 */
package org.example.Enchantments;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class SkillEnchant implements Listener {
    /**
     * The "skill_book" key, separate from the key in NightPower.
     */
    private final NamespacedKey skillBookKey;
    private final JavaPlugin plugin;

    public SkillEnchant(JavaPlugin plugin) {
        // Books and anvil results are recognised only through this key.
        this.skillBookKey = new NamespacedKey(plugin, "skill_book");
        this.plugin = plugin;
    }

    // Создание книги с заданным уровнем
    public ItemStack createNightPowerBook(int level) {
        // Despite the method name, this builds the skill book under skillBookKey.
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();

        // Оформление
        meta.setDisplayName(ChatColor.GOLD + "Книга чар: Ловкость рук");
        // Books get this line in DARK_PURPLE while anvil results use GREEN; stripping colours in
        // onAnvilPrepare lets either be replaced.
        meta.setLore(List.of(ChatColor.DARK_PURPLE + "Ловкость рук " + toRoman(level)));

        // Устанавливаем custom model data
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("enchanted_tome"));
        meta.setCustomModelDataComponent(cmdComponent);

        // Сохраняем данные
        meta.getPersistentDataContainer().set(skillBookKey, PersistentDataType.INTEGER, level);
        book.setItemMeta(meta);
        return book;
    }

    // Преобразование числа в римские цифры
    private String toRoman(int number) {
        // Only 1 becomes a numeral; 2 and 3 stay as digits, so a level 3 result reads "Ловкость
        // рук 3".
        return switch (number) {
            case 1 -> "I";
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
        if (!rightMeta.getPersistentDataContainer().has(skillBookKey, PersistentDataType.INTEGER)) return;

        // This may be null; the level lookup below checks for that, and the item then counts as
        // level 0.
        ItemMeta leftMeta = left.getItemMeta();

        int rightLevel = rightMeta.getPersistentDataContainer().get(skillBookKey, PersistentDataType.INTEGER);
        int currentLevel = 0;

        // Проверяем существующий уровень
        if (leftMeta != null && leftMeta.getPersistentDataContainer().has(skillBookKey, PersistentDataType.INTEGER)) {
            currentLevel = leftMeta.getPersistentDataContainer().get(skillBookKey, PersistentDataType.INTEGER);
        }

        // Новый уровень
        int newLevel;
        // Equal levels step up one, e.g. 1+1 gives 2.
        if (currentLevel == rightLevel) {
            newLevel = Math.min(currentLevel + 1, 3);
        } else {
            // Unequal levels are summed and capped at 3: 1+2 gives 3, and 0+2 gives 2.
            newLevel = Math.min(currentLevel + rightLevel, 3);
        }

        // Создаем результат
        ItemStack result = left.clone();
        ItemMeta resultMeta = result.getItemMeta();
        resultMeta.getPersistentDataContainer().set(skillBookKey, PersistentDataType.INTEGER, newLevel);

        List<String> lore = resultMeta.hasLore() ? new ArrayList<>(resultMeta.getLore()) : new ArrayList<>();
        lore.removeIf(line -> ChatColor.stripColor(line).startsWith("Ловкость рук"));
        lore.add(ChatColor.GREEN + "Ловкость рук " + toRoman(newLevel));
        resultMeta.setLore(lore);

        result.setItemMeta(resultMeta);
        event.setResult(result);
        // The experience cost equals the resulting level.
        event.getInventory().setRepairCost(newLevel);
    }

    // Установка чар на книгу в наковальне
    @EventHandler
    public void onAnvilClick(InventoryClickEvent event) {
        // Only sends a message; the click itself goes ahead unchanged.
        if (!(event.getInventory() instanceof AnvilInventory)) return;
        if (event.getSlotType() != InventoryType.SlotType.RESULT) return;
        if (event.getCurrentItem() == null) return;

        ItemStack result = event.getCurrentItem();
        if (!result.hasItemMeta()) return;

        ItemMeta meta = result.getItemMeta();
        if (!meta.getPersistentDataContainer().has(skillBookKey, PersistentDataType.INTEGER)) return;

        // Сообщение игроку
        event.getWhoClicked().sendMessage(ChatColor.GREEN + "Вы наложили Ловкость рук!");
    }

    /**
     * Clamps to 1–2, so 3 comes only from the anvil. Leftovers from a full inventory are dropped
     * at the player's location.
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
