/*
 * Stores a "leafs_protection" level as an integer in an item's persistent data and acts on it
 * along three paths. Books come from createNatureBook, and giveBook hands them out. The anvil
 * handler merges a book into a copy of the left item. The damage handler reads the level back from
 * worn armour through getLevel. All paths share enchantKey, and only the stored integer counts as
 * the level; the lore line is display only. onAnvilClick only sends a message and leaves the click
 * and the items as they are.
 */
package org.example.Enchantments;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Listener for the "leafs protection" enchantment. Damage a player takes is lowered by 2 per level
 * of the best-enchanted armour piece they wear.
 */
public class LeafsProtection implements Listener {

    /**
     * Renaming "leafs_protection" would make items already carrying the old key report level 0.
     */
    private final NamespacedKey enchantKey;

    public LeafsProtection(JavaPlugin plugin) {
        this.enchantKey = new NamespacedKey(plugin, "leafs_protection");
    }

    // ✅ Создание книги Защита листвы
    public ItemStack createNatureBook(int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();

        // Название книги
        meta.setDisplayName(ChatColor.DARK_GREEN + "Книга чар: Защита листвы");

        // Lore с уровнем
        List<String> lore = new ArrayList<>();
        // The line starts with "Защита листвы" once colours are stripped, which lets
        // onAnvilPrepare find and replace it.
        lore.add(ChatColor.GREEN + "Защита листвы " + toRoman(level));
        meta.setLore(lore);

        // CustomModelData – текстура (общая для всех книг чар)
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("enchanted_tome"));
        meta.setCustomModelDataComponent(cmdComponent);

        // Сохраняем уровень
        meta.getPersistentDataContainer().set(enchantKey, PersistentDataType.INTEGER, level);

        book.setItemMeta(meta);
        return book;
    }

    /**
     * Covers 1 to 3; any other value, such as 4 or 0, prints as plain digits.
     */
    private String toRoman(int number) {
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(number);
        };
    }

    // ✅ Объединение книг на наковальне
    @EventHandler
    public void onAnvilPrepare(PrepareAnvilEvent event) {
        ItemStack left = event.getInventory().getItem(0);
        ItemStack right = event.getInventory().getItem(1);

        if (left == null || right == null) return;
        // Only the right item must carry the level; a left item without it counts as level 0, so
        // any item can receive the enchantment.
        if (!right.hasItemMeta()) return;

        ItemMeta rightMeta = right.getItemMeta();
        if (!rightMeta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) return;

        // The has check above guarantees a stored value, so unboxing here does not meet null.
        int rightLevel = rightMeta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);

        // Берём текущий уровень левой итемки или 0
        int currentLevel = 0;
        ItemMeta leftMeta = left.getItemMeta();
        if (leftMeta != null && leftMeta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) {
            currentLevel = leftMeta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);
        }

        // For example, left 1 and right 1 give 2, left 2 and right 1 give 3, left 2 and right 2
        // are capped at 3, and a plain left item with a right 2 gives 2.
        int newLevel;
        // The same rule as the sibling enchantments: equal levels go up by one, different levels
        // are added, and the cap is 3.
        if (currentLevel == rightLevel) {
            newLevel = Math.min(currentLevel + 1, 3);
        } else {
            newLevel = Math.min(currentLevel + rightLevel, 3);
        }

        // Cloning builds the output without touching the item in the left slot, and setResult
        // replaces whatever result the anvil proposed.
        ItemStack result = left.clone();
        ItemMeta resultMeta = result.getItemMeta();
        resultMeta.getPersistentDataContainer().set(enchantKey, PersistentDataType.INTEGER, newLevel);

        // Lore обновляем
        List<String> lore = resultMeta.hasLore() ? new ArrayList<>(resultMeta.getLore()) : new ArrayList<>();
        lore.removeIf(line -> ChatColor.stripColor(line).startsWith("Защита листвы"));
        lore.add(ChatColor.GREEN + "Защита листвы " + toRoman(newLevel));
        resultMeta.setLore(lore);

        result.setItemMeta(resultMeta);
        event.setResult(result);
        // The cost equals the new level, so a level III result costs 3 levels.
        event.getInventory().setRepairCost(newLevel);
    }

    // Установка чар в наковальне
    @EventHandler
    public void onAnvilClick(InventoryClickEvent event) {
        if (!(event.getInventory() instanceof AnvilInventory)) return;
        if (event.getSlotType() != InventoryType.SlotType.RESULT) return;
        if (event.getCurrentItem() == null) return;

        ItemStack result = event.getCurrentItem();
        if (!result.hasItemMeta()) return;

        ItemMeta meta = result.getItemMeta();
        if (!meta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) return;

        // Sent whenever the clicked result slot holds a marked item.
        event.getWhoClicked().sendMessage(ChatColor.GREEN + "Вы наложили Защиту листвы!");
    }

    // ✅ Снижение получаемого урона
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // Only the highest level among the worn pieces counts; levels do not add up.
        PlayerInventory inventory = player.getInventory();
        int level = 0;
        for (ItemStack armor : new ItemStack[]{inventory.getHelmet(), inventory.getChestplate(),
                inventory.getLeggings(), inventory.getBoots()}) {
            // Empty armour slots come back as null and count as 0 through getLevel.
            level = Math.max(level, getLevel(armor));
        }
        // With no marked armour, damage is left unchanged; otherwise 7 damage at level 2 becomes
        // 3, and 5 damage at level 3 becomes 0.
        if (level == 0) return;

        // 2 less damage per level, never below 0.
        event.setDamage(Math.max(0, event.getDamage() - 2.0 * level));
    }

    private int getLevel(ItemStack item) {
        // A null item or one without meta is treated as unenchanted.
        if (item == null || !item.hasItemMeta()) return 0;
        ItemMeta meta = item.getItemMeta();
        if (!meta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) return 0;
        return meta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);
    }

    // ✅ Выдача книги
    public void giveBook(Player player, int level) {
        // Clamps to 1..2, so 0 becomes 1 and 5 becomes 2; level III is reached only by merging on
        // the anvil.
        level = Math.max(1, Math.min(2, level));
        ItemStack book = createNatureBook(level);
        // addItem returns what did not fit, and that is dropped at the player's position, so a
        // full inventory does not lose the book.
        for (ItemStack leftover : player.getInventory().addItem(book).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        player.sendMessage(ChatColor.GREEN + "Вы получили книгу чар: " + book.getItemMeta().getDisplayName() + " " + toRoman(level));
    }
}
