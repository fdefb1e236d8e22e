/*
 * Implements a hunter mark enchantment, stored as an integer level under one plugin-scoped key in
 * an item's persistent data container. createHunterMarkBook, called by giveBook, makes books that
 * carry the key. onAnvilPrepare copies the mark onto the left-slot item with a level capped at 3,
 * and onAnvilClick only messages the player. When a player's arrow damages a living entity,
 * onArrowHit reads the level from the shooter's main-hand item, slows the target and makes it
 * glow, and adds bonus damage if the target was already glowing. So the first hit marks the target
 * and a later hit pays off.
 */
package org.example.Enchantments;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LightingArrows implements Listener {
    /**
     * The only marker of the enchantment: books, anvil results and the arrow check all read or
     * write this key, so renaming "hunter_mark" makes items marked earlier invisible to every
     * handler.
     */
    private final NamespacedKey hunterMarkKey;
    private final JavaPlugin plugin;

    public LightingArrows(JavaPlugin plugin) {
        this.hunterMarkKey = new NamespacedKey(plugin, "hunter_mark");
        this.plugin = plugin;
    }
    // Создание книги с заданным уровнем
    public ItemStack createHunterMarkBook(int level) {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();

        // Оформление
        meta.setDisplayName(ChatColor.DARK_PURPLE + "Книга чар: Метка Охотника");
        // Keep this prefix in step with the removeIf in onAnvilPrepare, which deletes any lore
        // line starting with it so that combining replaces the line instead of adding a second
        // one.
        meta.setLore(List.of(ChatColor.LIGHT_PURPLE + "Метка Охотника " + toRoman(level)));

        // Устанавливаем custom model data
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("enchanted_tome"));
        meta.setCustomModelDataComponent(cmdComponent);

        // Сохраняем данные
        meta.getPersistentDataContainer().set(hunterMarkKey, PersistentDataType.INTEGER, level);
        book.setItemMeta(meta);
        return book;
    }

    // Преобразование числа в римские цифры
    private String toRoman(int number) {
        // Levels 1 to 3 become numerals, and anything else comes back as plain digits, e.g. 4
        // gives "4". The anvil caps at 3 and giveBook at 2, so only a direct createHunterMarkBook
        // call with another value reaches the default.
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

        // The left item can be anything, not only a book; only the right item must carry the key.
        // Returning early leaves the anvil's own result untouched.
        if (left == null || right == null || !right.hasItemMeta()) return;

        ItemMeta rightMeta = right.getItemMeta();
        if (!rightMeta.getPersistentDataContainer().has(hunterMarkKey, PersistentDataType.INTEGER)) return;

        int rightLevel = rightMeta.getPersistentDataContainer().get(hunterMarkKey, PersistentDataType.INTEGER);
        int currentLevel = 0;

        // Проверяем существующий уровень
        if (left.hasItemMeta()) {
            ItemMeta leftMeta = left.getItemMeta();
            if (leftMeta != null && leftMeta.getPersistentDataContainer().has(hunterMarkKey, PersistentDataType.INTEGER)) {
                currentLevel = leftMeta.getPersistentDataContainer().get(hunterMarkKey, PersistentDataType.INTEGER);
            }
        }

        // Новый уровень
        int newLevel;
        // Equal levels step up one, up to 3: 1+1 gives 2, and 3+3 gives min(4,3)=3.
        if (currentLevel == rightLevel) {
            newLevel = Math.min(currentLevel + 1, 3);
        } else {
            // Unequal levels take the higher, not the sum: left 1 with right 2 gives 2, and a
            // plain item (level 0) with a level 2 book gives 2.
            newLevel = Math.min(Math.max(currentLevel, rightLevel), 3);
        }

        // Создаем результат
        ItemStack result = left.clone();
        ItemMeta resultMeta = result.getItemMeta();
        resultMeta.getPersistentDataContainer().set(hunterMarkKey, PersistentDataType.INTEGER, newLevel);

        List<String> lore = resultMeta.hasLore() ? new ArrayList<>(resultMeta.getLore()) : new ArrayList<>();
        // Colour codes are stripped before the prefix test, so an old mark line is removed
        // whatever colour it was written in.
        lore.removeIf(line -> ChatColor.stripColor(line).startsWith("Метка Охотника"));
        lore.add(ChatColor.LIGHT_PURPLE + "Метка Охотника " + toRoman(newLevel));
        resultMeta.setLore(lore);

        result.setItemMeta(resultMeta);
        event.setResult(result);
        // The experience cost equals the resulting level, e.g. a level 3 result costs 3.
        event.getInventory().setRepairCost(newLevel);
    }

    // Установка чар на книгу в наковальне
    @EventHandler
    public void onAnvilClick(InventoryClickEvent event) {
        // Only sends a message: the event is neither cancelled nor changed, so taking the result
        // goes on as normal. Any click on a marked result slot triggers the message.
        if (!(event.getInventory() instanceof AnvilInventory)) return;
        if (event.getSlotType() != InventoryType.SlotType.RESULT) return;
        if (event.getCurrentItem() == null) return;

        ItemStack result = event.getCurrentItem();
        ItemMeta meta = result.getItemMeta();
        if (meta == null || !meta.getPersistentDataContainer().has(hunterMarkKey, PersistentDataType.INTEGER)) return;

        // Сообщение игроку
        event.getWhoClicked().sendMessage(ChatColor.LIGHT_PURPLE + "Вы наложили Метку Охотника!");
    }

    // Логика эффекта при попадании
    @EventHandler
    public void onArrowHit(EntityDamageByEntityEvent event) {
        // Проверяем, что урон нанесла стрела
        if (!(event.getDamager() instanceof Arrow arrow)) {
            return;
        }

        // Проверяем, что стрела была выпущена игроком
        if (!(arrow.getShooter() instanceof Player player)) {
            return;
        }

        // The item in the main hand is read at impact, not at shooting time, so the level comes
        // from whatever the player holds when the arrow lands, and a bow in the off hand is never
        // checked.
        ItemStack bow = player.getInventory().getItemInMainHand();
        if (bow == null || !bow.hasItemMeta()) return;

        ItemMeta meta = bow.getItemMeta();
        if (!meta.getPersistentDataContainer().has(hunterMarkKey, PersistentDataType.INTEGER)) return;

        int level = meta.getPersistentDataContainer().get(hunterMarkKey, PersistentDataType.INTEGER);
        Entity entity = event.getEntity();

        if (entity instanceof LivingEntity) {
            LivingEntity target = (LivingEntity) entity;

            // Если цель уже под эффектом Glowing, увеличиваем урон
            if (target.hasPotionEffect(PotionEffectType.GLOWING)) {
                double bonusDamage = 3 * level;
                double currentDamage = event.getDamage();
                event.setDamage(currentDamage + bonusDamage);
                System.out.println("[DEBUG] Бонусный урон: " + bonusDamage);
                System.out.println("[DEBUG] Итоговый урон: " + event.getDamage());
                player.sendActionBar(ChatColor.GREEN + "Стрела попала по уязвимому месту! +" + bonusDamage + " урона");
            }

            // Накладываем эффекты
            int duration = 40 + level * 20;
            target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, duration, 0));
            target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, duration, 0));
        }
    }
    /**
     * Clamps the requested level to 1–2, e.g. 5 becomes 2 and 0 becomes 1, so level 3 comes only
     * from anvil combining. Items that do not fit in the inventory are dropped at the player's
     * location.
     */
    public void giveBook(Player player, int level) {
        // Ограничиваем уровень книги пределами 1-2
        level = Math.max(1, Math.min(2, level));

        ItemStack book = createHunterMarkBook(level);
        for (ItemStack leftover : player.getInventory().addItem(book).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        player.sendMessage(ChatColor.GREEN + "Вы получили книгу чар: " + book.getItemMeta().getDisplayName() + " " + toRoman(level));
    }
}
