/*
 * Implements an "echo strike" weapon enchantment whose only state is an integer level stored on
 * the item's persistent data under the "echo_strike" key. createEchoStrikeBook and giveBook
 * produce enchanted books carrying that level. onAnvilPrepare copies a book's level onto the left
 * anvil item, merging levels up to a cap of 3. onEntityDeath reads the killer's main-hand level
 * and spreads damage and knockback to living entities around the victim. The lore line is
 * rewritten from the level for display, but every handler reads only the persistent data.
 */
package org.example.Enchantments;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class AreaSplit implements Listener {

    private final JavaPlugin plugin;
    /**
     * Single key shared by book creation, anvil merging and the death handler. It is namespaced by
     * the plugin, so the stored level is found only through this same plugin.
     */
    private final NamespacedKey enchantKey;

    public AreaSplit(JavaPlugin plugin) {
        this.plugin = plugin;
        this.enchantKey = new NamespacedKey(plugin, "echo_strike");
    }

    // ✅ Создание книги (отдельная)
    public ItemStack createEchoStrikeBook(int level) {
        // The level is stored as given, with no clamping. Only giveBook limits it to 1..3, so a
        // direct call with 5 makes a book holding 5 and showing "5" in its lore.
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = book.getItemMeta();

        // Название книги
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "Книга чар: Эхо удара");

        // Lore с уровнем
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Эхо удара " + toRoman(level));
        meta.setLore(lore);

        // Custom Model Data — текстура
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // The string model-data entry picks the book's texture from a resource pack. It does not
        // affect how the enchantment is detected.
        cmdComponent.setStrings(List.of("enchanted_tome"));
        meta.setCustomModelDataComponent(cmdComponent);

        // Сохраняем уровень в PersistentData
        meta.getPersistentDataContainer().set(enchantKey, PersistentDataType.INTEGER, level);

        book.setItemMeta(meta);
        return book;
    }

    // Конвертируем число в римские
    private String toRoman(int number) {
        // Covers only the reachable levels 1..3. Any other value prints in decimal, for example 4
        // becomes "4".
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> String.valueOf(number);
        };
    }

    // ✅ Наковальня — объединение книг (увеличение уровня)
    @EventHandler
    public void onAnvilPrepare(PrepareAnvilEvent event) {
        // Slot 0 is the left anvil input and slot 1 the right one. The handler acts only when the
        // right item carries the key. The left item may be anything, including a plain weapon.
        ItemStack left = event.getInventory().getItem(0);
        ItemStack right = event.getInventory().getItem(1);

        if (left == null || right == null) return;
        if (!right.hasItemMeta()) return;

        ItemMeta rightMeta = right.getItemMeta();
        if (!rightMeta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) return;

        // Unboxing cannot fail here because the check above confirmed the key exists.
        int rightLevel = rightMeta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);

        // Берём текущий уровень левой итемки или 0
        int currentLevel = 0;
        ItemMeta leftMeta = left.getItemMeta();
        if (leftMeta != null && leftMeta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) {
            currentLevel = leftMeta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);
        }

        // Логика: если одинаковые уровни, повышаем на 1
        int newLevel;
        // Equal levels step up by one, unequal levels add, and both are capped at 3. For example,
        // 1+1 gives 2, 2+2 gives 3, 3+3 gives min(4,3)=3, 1 with 2 gives 3, and a plain item (0)
        // with a level-2 book gives 2.
        if (currentLevel == rightLevel) {
            newLevel = Math.min(currentLevel + 1, 3);
        } else {
            newLevel = Math.min(currentLevel + rightLevel, 3);
        }

        // Создаём результат
        ItemStack result = left.clone();
        // The result is a clone of the left item, so its other meta is kept and only the level and
        // lore change.
        ItemMeta resultMeta = result.getItemMeta();

        // Устанавливаем новый уровень
        resultMeta.getPersistentDataContainer().set(enchantKey, PersistentDataType.INTEGER, newLevel);

        // Lore обновляем
        List<String> lore = resultMeta.hasLore() ? new ArrayList<>(resultMeta.getLore()) : new ArrayList<>();
        // Colour codes are stripped before matching, so the old level line is found whatever its
        // colour. Removing it first keeps repeated merges from stacking several level lines.
        lore.removeIf(line -> ChatColor.stripColor(line).startsWith("Эхо удара"));
        lore.add(ChatColor.GRAY + "Эхо удара " + toRoman(newLevel));
        resultMeta.setLore(lore);

        result.setItemMeta(resultMeta);
        event.setResult(result);
        // The experience cost equals the new level, so a level-3 result costs 3 levels.
        event.getInventory().setRepairCost(newLevel);
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // getKiller is null for deaths not caused by a player, and nothing happens for those.
        Player killer = entity.getKiller();
        if (killer == null) return;

        ItemStack weapon = killer.getInventory().getItemInMainHand();
        if (weapon == null || !weapon.hasItemMeta()) return;

        ItemMeta meta = weapon.getItemMeta();
        if (!meta.getPersistentDataContainer().has(enchantKey, PersistentDataType.INTEGER)) return;

        int level = meta.getPersistentDataContainer().get(enchantKey, PersistentDataType.INTEGER);

        // Радиус зависит от уровня
        double radius = switch (level) {
            // These are half-extents of the box passed to getNearbyEntities, for example ±3.0
            // blocks on each axis at level 3. Levels outside 1..3 fall back to the level-1 values.
            case 3 -> 3.0;
            case 2 -> 2.5;
            case 1 -> 2.0;
            default -> 2.0;
        };

        // Базовый урон — последний полученный урон цели
        double baseDamage = entity.getLastDamageCause() != null ? entity.getLastDamageCause().getDamage() : 4.0;
        // Scales the last damage the victim took, or 4.0 if there is none. For example, a killing
        // blow of 8.0 at level 2 gives 8.0 × 0.75 = 6.0 to each target.
        double damage = switch (level) {
            case 3 -> baseDamage; // 100% урона
            case 2 -> baseDamage * 0.75;
            case 1 -> baseDamage * 0.5;
            default -> baseDamage * 0.5;
        };

        // The victim's kind picks the target group: player deaths hit only other players, and mob
        // deaths hit only non-players.
        boolean diedPlayer = entity instanceof Player;

        // The box is centred on the victim's location, not the killer's.
        entity.getWorld().getNearbyEntities(entity.getLocation(), radius, radius, radius).forEach(nearby -> {
            if (!(nearby instanceof LivingEntity target)) return;
            // The victim and the killer are both skipped, so the killer never takes echo damage.
            if (target.equals(entity)) return; // исключаем убитую цель
            if (target.equals(killer)) return; // исключаем игрока-убийцу

            // Фильтрация: если убитый — игрок, урон только игрокам, если убитый — моб, урон только не-игрокам
            if (diedPlayer) {
                if (!(target instanceof Player)) return;
            } else {
                if (target instanceof Player) return;
            }

            // The killer is passed as the damage source, so the hit is credited to that player.
            target.damage(damage, killer);

            // Отбрасывание от убитой цели
            Vector knockback = target.getLocation().toVector()
                    .subtract(entity.getLocation().toVector());
            // A zero vector cannot be normalized (it would give NaN), so a target at the exact
            // same spot is damaged but not pushed.
            if (knockback.lengthSquared() == 0) return; // same position: no direction to push
            knockback.normalize()
                    .multiply(0.3); // сила отбрасывания

            // The push is added to the current velocity instead of replacing it, so existing
            // motion is kept.
            target.setVelocity(target.getVelocity().add(knockback));
        });

        // Sent on every enchanted kill, even when no entity was in range.
        killer.sendActionBar(ChatColor.LIGHT_PURPLE + "Эхо удара разнеслось вокруг!");
    }
    public void giveBook(Player player, int level) {
        // Clamps the level to 1..3, so 0 becomes 1 and 7 becomes 3.
        level = Math.max(1, Math.min(3, level));
        ItemStack book = createEchoStrikeBook(level);
        // addItem returns what did not fit, and those leftovers are dropped at the player's feet.
        for (ItemStack leftover : player.getInventory().addItem(book).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        player.sendMessage(ChatColor.GREEN + "Вы получили книгу чар: " + book.getItemMeta().getDisplayName() + " " + toRoman(level));
    }
}
