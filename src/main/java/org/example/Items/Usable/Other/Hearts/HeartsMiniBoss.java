/*
 * Turns three tagged red-dye hearts into summon items. A right-click with one calls SummonInstance
 * to spawn the matching boss, consumes the item and starts a six-hour cooldown for that player.
 * The last-use times live in one static map shared by every instance: onHeartUse reads and writes
 * it, while onPlayerQuit and the timer from startCleanupTask drop entries whose six hours have
 * passed. The create methods build the tagged items, and the recipe methods register shaped
 * crafting recipes that produce them.
 */
package org.example.Items.Usable.Other.Hearts;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Global.Events.BossSummonEvents.SummonInstance;
import org.example.Items.Material.Blood;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Main;

public class HeartsMiniBoss implements Listener {

    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms.
     */
    private static final long COOLDOWN_MS = 6 * 60 * 60 * 1000L; // 6 часов в миллисекундах

    /**
     * Maps a player's UUID to the System.currentTimeMillis() of their last successful summon. It
     * is held only in memory, so it starts empty after a server restart. ConcurrentHashMap lets
     * cleanupOldCooldowns remove entries through its iterator while other code reads the map.
     */
    private static final Map<UUID, Long> playerCooldowns = new ConcurrentHashMap<>();

    private static final long CLEANUP_INTERVAL = 30 * 60 * 1000L; // 30 минут

    /**
     * Each call schedules another repeating timer, and it needs Main.getInstance() to be set.
     */
    public static void startCleanupTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                cleanupOldCooldowns();
            }
        }.runTaskTimer(Main.getInstance(), 0L, 20L * CLEANUP_INTERVAL / 1000L);
    }

    private static void cleanupOldCooldowns() {
        long currentTime = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> iterator = playerCooldowns.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            // This uses strictly greater than, while isOnCooldown uses strictly less than, so an
            // entry at exactly six hours is already off cooldown and is removed on a later pass.
            if (currentTime - entry.getValue() > COOLDOWN_MS) {
                iterator.remove();
            }
        }
    }

    @EventHandler
    private void onHeartUse(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        ItemStack item = event.getItem();
        if (item == null || item.getType() != Material.RED_DYE) {
            return;
        }

        if (!item.hasItemMeta()) {
            return;
        }

        // Cancelled only when the item carries one of the heart keys, before the cooldown is checked.
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // Any one of the three byte tags marks a summon heart; red dye without them is left alone.
        if (!container.has(new NamespacedKey(Main.getInstance(), "ent_heart"), PersistentDataType.BYTE)
                && !container.has(new NamespacedKey(Main.getInstance(), "phantom_heart"), PersistentDataType.BYTE)
                && !container.has(new NamespacedKey(Main.getInstance(), "nekromant_heart"), PersistentDataType.BYTE)) return;
        // Cancelled before the cooldown and night checks, so the click is used up even when no
        // boss appears.
        event.setCancelled(true);

        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        if (isOnCooldown(playerId)) {
            long remaining = getRemainingCooldown(playerId);
            player.sendMessage(ChatColor.RED + "Вы можете использовать сердце призыва через: " + formatTime(remaining));
            return;
        }

        boolean heartUsed = false;

        // Tags are tested in this order, so an item carrying more than one of them summons the
        // ent.
        if (container.has(new NamespacedKey(Main.getInstance(), "ent_heart"), PersistentDataType.BYTE)) {
            SummonInstance.getSummonInstance().summonEnt(player.getLocation());
            heartUsed = true;
        } else if (container.has(new NamespacedKey(Main.getInstance(), "phantom_heart"), PersistentDataType.BYTE)) {
            // A daytime click returns before the cooldown is set or the item is taken, so the
            // player can try again at night.
            if (!isNightTime(player.getWorld())) {
                player.sendMessage(ChatColor.RED + "Ночные кошмары дремлют днём.");
                player.sendMessage(ChatColor.RED + "Вызвать фантома можно только ночью.");
                return;
            }
            // getLocation returns a copy, so adding 10 to its Y spawns the phantom ten blocks
            // above the player without moving them.
            SummonInstance.getSummonInstance().summonNightmarePhantom(player.getLocation().add(0, 10, 0));
            heartUsed = true;
        } else if (container.has(new NamespacedKey(Main.getInstance(), "nekromant_heart"), PersistentDataType.BYTE)) {
            SummonInstance.getSummonInstance().summonNekromant(player.getLocation());
            heartUsed = true;
        }

        // Если сердце было использовано - ставим КД и уменьшаем количество
        if (heartUsed) {
            // The cooldown starts at the moment of summoning, and both isOnCooldown and
            // getRemainingCooldown measure from this timestamp.
            setCooldown(playerId);

            if(item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
            }
            else{
                // The last item is cleared from whichever hand clicked, main hand or off hand,
                // instead of being set to amount 0.
                player.getInventory().setItem(event.getHand(), null);
            }
            player.sendMessage(ChatColor.GREEN + "Сердце призыва использовано! КД: 6 часов.");
        }
    }

    /**
     * Обработчик выхода игрока из игры - чистим истёкший кулдаун
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        Long lastUse = playerCooldowns.get(playerId);
        // Only expired entries are removed, so a player who leaves mid-cooldown is still blocked
        // when they come back.
        if (lastUse != null && System.currentTimeMillis() - lastUse > COOLDOWN_MS) {
            playerCooldowns.remove(playerId);
        }
    }

    /**
     * Проверяет, находится ли игрок на кулдауне
     */
    private boolean isOnCooldown(UUID playerId) {
        Long lastUse = playerCooldowns.get(playerId);
        if (lastUse == null) {
            return false;
        }

        // Example: a use 2 hours ago gives 7,200,000 < 21,600,000, so the player is still blocked,
        // with 14,400,000 ms (4 h) left.
        return System.currentTimeMillis() - lastUse < COOLDOWN_MS;
    }

    /**
     * Возвращает оставшееся время кулдауна в миллисекундах
     */
    private long getRemainingCooldown(UUID playerId) {
        Long lastUse = playerCooldowns.get(playerId);
        if (lastUse == null) {
            return 0;
        }

        long elapsed = System.currentTimeMillis() - lastUse;
        // Clamped at 0 so that a read just after expiry never yields a negative time.
        return Math.max(0, COOLDOWN_MS - elapsed);
    }

    /**
     * Устанавливает кулдаун для игрока
     */
    private void setCooldown(UUID playerId) {
        playerCooldowns.put(playerId, System.currentTimeMillis());
    }

    /**
     * Shows only the two largest units. For example, 5,025,000 ms is 1 h 23 min 45 s and prints
     * "1ч 23м"; 65,000 ms prints "1м 05с"; 9,000 ms prints "9с".
     */
    private String formatTime(long millis) {
        long hours = millis / (60 * 60 * 1000);
        long minutes = (millis % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (millis % (60 * 1000)) / 1000;

        if (hours > 0) {
            return String.format("%dч %02dм", hours, minutes);
        } else if (minutes > 0) {
            return String.format("%dм %02dс", minutes, seconds);
        } else {
            return String.format("%dс", seconds);
        }
    }

    private boolean isNightTime(World world) {
        long time = world.getTime();
        // world.getTime() is the time of day in ticks, 0 to 23999. A time of 18000 counts as
        // night, while 6000 and 23000 do not.
        return time >= 13000 && time < 23000; // с 13000 до 23000 тиков - ночь
    }

    /**
     * All three heart builders follow the same steps: name and lore, a resource-pack model string,
     * and a byte tag named after the heart, which is the tag onHeartUse looks for.
     */
    public static ItemStack createEntHeart() {
        ItemStack item = new ItemStack(Material.RED_DYE);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.RED + "Сердце энта");
        meta.setLore(List.of(
                ChatColor.GRAY + "Обвито шипастыми лианами. Слегка бьётся.",
                ChatColor.GOLD + "Предмет призыва."
        ));

        item.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("ent_heart"));

        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "ent_heart");
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        // Applied again because the model data and the tag were added to meta after the earlier
        // setItemMeta, and the stack keeps its own copy of the meta.
        item.setItemMeta(meta);

        return item;
    }

    public static ItemStack createPhantomHeart() {
        ItemStack item = new ItemStack(Material.RED_DYE);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.RED + "Сердце кошмарного фантома");
        meta.setLore(List.of(
                ChatColor.GRAY + "Вам жутко держать это в руках. Слегка бьётся.",
                ChatColor.GOLD + "Предмет призыва."
        ));

        item.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("phantom_heart"));

        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "phantom_heart");
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);

        return item;
    }

    public static ItemStack createNekromantHeart() {
        ItemStack item = new ItemStack(Material.RED_DYE);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(ChatColor.RED + "Сердце некроманта");
        meta.setLore(List.of(
                ChatColor.GRAY + "Холодная дымка обвивает это сердце. Слегка бьётся.",
                ChatColor.GOLD + "Предмет призыва."
        ));

        item.setItemMeta(meta);

        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("nekromant_heart"));

        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "nekromant_heart");
        container.set(key, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Registers the recipe with the server and also returns it. ExactChoice requires the given
     * custom item, tags included, not just its material. The layout has an empty top row, reward
     * items on either side of a nature soul, and hot blood centred below.
     */
    public static ShapedRecipe entHeart(JavaPlugin plugin) {
        ItemStack item = createEntHeart();
        NamespacedKey key = new NamespacedKey(plugin, "ent_heart");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        recipe.shape("   ", "RSR", " B ");

        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));//reward
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createNatureSoul()));//soul
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHotBlood()));//blood
        Bukkit.addRecipe(recipe);
        return recipe;
    }

    /**
     * Same layout and registration as the ent recipe; the only difference is a flight soul in the
     * centre.
     */
    public static ShapedRecipe phantomHeart(JavaPlugin plugin) {
        ItemStack item = createPhantomHeart();
        NamespacedKey key = new NamespacedKey(plugin, "phantom_heart");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        recipe.shape("   ", "RSR", " B ");

        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));//reward
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createFlightSoul()));//soul
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHotBlood()));//blood
        Bukkit.addRecipe(recipe);
        return recipe;
    }

    public static ShapedRecipe nekromantHeart(JavaPlugin plugin) {
        ItemStack item = createNekromantHeart();
        NamespacedKey key = new NamespacedKey(plugin, "nekromant_heart");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        // The bottom row takes plain SOUL_SAND and BONE, so any item of those materials fits
        // there, while the flask and reward slots need the exact custom items.
        recipe.shape("   ", "RCR", "BSB");

        recipe.setIngredient('C', new RecipeChoice.ExactChoice(OtherMaterials.createFlask()));//flask
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));//reward
        recipe.setIngredient('S', Material.SOUL_SAND);//soulsand
        recipe.setIngredient('B', Material.BONE);//bone
        Bukkit.addRecipe(recipe);
        return recipe;
    }

}
