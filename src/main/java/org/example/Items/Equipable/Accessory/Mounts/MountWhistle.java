/*
 * Defines a wooden whistle item, marked by a byte tag in its persistent data, plus its crafting
 * recipe and the click handler that uses it. On interaction with a tagged item the handler cancels
 * the hoe action, then checks a per-player 30-second cooldown and solid footing. After that it
 * gives a 1% chance to use up the whistle, and finally asks each of three horse mount types
 * whether it is active and summons every active one. The cooldown is stored in an in-memory map
 * keyed by player UUID and is set only when a mount is summoned.
 */
package org.example.Items.Equipable.Accessory.Mounts;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.HorseMount;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.SkeletonHorseMount;
import org.example.Items.Equipable.Accessory.Mounts.List.Horses.ZombieHorseMount;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Main;

public class MountWhistle implements Listener {

    // Кулдаун для каждого игрока
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * 30,000 milliseconds; also used below to work out the cleanup delay in ticks and the age at
     * which entries are dropped.
     */
    private static final long COOLDOWN_TIME = 30 * 1000;

    public ItemStack createWoodenWhistle() {
        ItemStack item = new ItemStack(Material.WOODEN_HOE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Деревянный свисток.");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Не кусайте его.",
                ChatColor.GOLD + "Инструмент для призыва активного маунта.",
                ChatColor.DARK_GRAY + "Кулдаун: 30 секунд"
        ));

        // Используем PersistentDataContainer для идентификации предмета
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // isWoodenWhistle looks up this same key, so both must keep the same name and namespace.
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "mount_wooden_whistle");
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);
        return item;
    }

    public static ShapedRecipe WoodenWhistleRecipe(JavaPlugin plugin) {
        // A temporary instance exists only to build the result item.
        MountWhistle whistle = new MountWhistle();
        ItemStack result = whistle.createWoodenWhistle();

        NamespacedKey key = new NamespacedKey(plugin, "mount_wooden_whistle_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        recipe.shape(
                " P ",
                "PRP",
                "PP "
        );

        // Any of these ten plank types fills a P cell of the pattern.
        RecipeChoice.MaterialChoice planks = new RecipeChoice.MaterialChoice(
                Material.OAK_PLANKS,
                Material.SPRUCE_PLANKS,
                Material.BIRCH_PLANKS,
                Material.JUNGLE_PLANKS,
                Material.ACACIA_PLANKS,
                Material.DARK_OAK_PLANKS,
                Material.MANGROVE_PLANKS,
                Material.CHERRY_PLANKS,
                Material.CRIMSON_PLANKS,
                Material.WARPED_PLANKS
        );

        recipe.setIngredient('P', planks);
        // ExactChoice needs the reward item to match the stack built here, meta included, not only
        // its material.
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));

        Bukkit.addRecipe(recipe);
        return recipe;
    }

    @EventHandler
    private void onWhistleUse(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // No check of the click action or hand, so any interaction that reports this item reaches
        // the checks below.
        ItemStack item = event.getItem();

        // Проверяем что это наш свисток
        if (!isWoodenWhistle(item)) {
            return;
        }

        // Отменяем стандартное взаимодействие (использование мотыги)
        event.setCancelled(true);

        // Проверяем кулдаун
        if (isOnCooldown(player)) {
            long remaining = getRemainingCooldown(player);
            // Integer division truncates: 12,800 ms left shows as 12 seconds.
            player.sendMessage(ChatColor.RED + "Свисток перезаряжается! Осталось: " + (remaining / 1000) + " сек");
            return;
        }

        // Проверяем что на блоке
        if (!isOnSolidBlock(player)) {
            player.sendMessage(ChatColor.RED + "Вы должны стоять на твёрдой поверхности!");
            return;
        }

        // Шанс сломать свисток 1%
        if (Math.random() <= 0.01) {
            // The break comes before any mount is summoned, takes one whistle from the stack and
            // sets no cooldown; the second message follows 40 ticks (2 seconds) later.
            item.setAmount(item.getAmount() - 1);
            Bukkit.getScheduler().runTaskLater(Main.getInstance(), () -> {
                player.sendMessage(ChatColor.RED + "Вас предупреждали, чтобы вы не кусали свисток.");
            }, 0L);
            Bukkit.getScheduler().runTaskLater(Main.getInstance(), () -> {
                player.sendMessage(ChatColor.RED + "Свисток разломался на части.");
            }, 40L);
            return;
        }

        // The three mount checks are independent, so a player with several active types gets each
        // summoned and the cooldown reset each time; with none active, nothing happens and no
        // cooldown starts.
        HorseMount horseMount = new HorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
        if(horseMount.isHorseMountActive(player)) {
            HorseMount.SummonHorseMount(player);
            setCooldown(player); // Ставим кулдаун
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_mount");
        }

        SkeletonHorseMount skeletonHorseMount = new SkeletonHorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
        if(skeletonHorseMount.isHorseMountActive(player)) {
            SkeletonHorseMount.SummonHorseSkeletonMount(player);
            setCooldown(player); // Ставим кулдаун
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_mount");
        }

        ZombieHorseMount zombieHorseMount = new ZombieHorseMount(Main.getInstance(), new BeltItem(Main.getInstance()));
        if(zombieHorseMount.isHorseMountActive(player)) {
            ZombieHorseMount.SummonHorseZombieMount(player);
            setCooldown(player);
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_mount");
        }
        // Removes any event handlers registered under the three mount objects built for this
        // click, so they do not stay registered after it.
        HandlerList.unregisterAll(horseMount);
        HandlerList.unregisterAll(skeletonHorseMount);
        HandlerList.unregisterAll(zombieHorseMount);
    }

    /**
     * Проверяет находится ли игрок на кулдауне
     */
    private boolean isOnCooldown(Player player) {
        UUID playerId = player.getUniqueId();

        if (!cooldowns.containsKey(playerId)) {
            return false;
        }

        long lastUse = cooldowns.get(playerId);
        // Compares the gap in milliseconds, so a player is locked out for the full 30,000 ms after
        // the stored time.
        return System.currentTimeMillis() - lastUse < COOLDOWN_TIME;
    }

    /**
     * Возвращает оставшееся время кулдауна в миллисекундах
     */
    private long getRemainingCooldown(Player player) {
        UUID playerId = player.getUniqueId();

        if (!cooldowns.containsKey(playerId)) {
            return 0;
        }

        long lastUse = cooldowns.get(playerId);
        long elapsed = System.currentTimeMillis() - lastUse;
        // Clamped at zero for the case where the clock has moved past the cooldown between the two
        // checks.
        return Math.max(0, COOLDOWN_TIME - elapsed);
    }

    /**
     * Устанавливает кулдаун для игрока
     */
    private void setCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());

        // Автоматически очищаем кулдаун через время
        Bukkit.getScheduler().runTaskLater(Main.getInstance(), () -> {
            // Sweeps out every player's entry older than 90 seconds, not just this player's,
            // keeping the map from growing.
            cooldowns.entrySet().removeIf(entry ->
                    System.currentTimeMillis() - entry.getValue() > COOLDOWN_TIME * 3
            );
        }, COOLDOWN_TIME / 50 * 2);
    }

    private boolean isOnSolidBlock(Player player) {
        // Получаем блок под игроком
        Block blockUnder = player.getLocation().subtract(0, 1, 0).getBlock();
        // The block at the feet must be air, so standing in water or inside a non-air block such
        // as tall grass fails even over solid ground.
        Block blockAt = player.getLocation().getBlock();

        // Проверяем что под ногами твёрдый блок, а игрок не в воздухе
        return !blockUnder.getType().isAir() &&
                !blockUnder.isLiquid() &&
                blockUnder.getType().isSolid() &&
                blockAt.getType().isAir();
    }

    public static boolean isWoodenWhistle(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "mount_wooden_whistle");
        // Only the key and its BYTE type are checked; the stored value is ignored.
        return container.has(key, PersistentDataType.BYTE);
    }
}
