/*
 * Turns tagged red dye items into boss-summoning hearts. Right-clicking a heart summons a
 * possessed ent, phantom or necromancer through SummonInstance, limited by a six-hour per-player
 * cooldown. The cooldowns live in a static in-memory map of last-use timestamps, which a repeating
 * task and the quit handler prune once entries expire. Static factories build the three hearts,
 * each tagged with a byte under the key the interact handler looks for. The recipe methods build
 * shaped recipes around those items and register them with the server.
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
import org.example.Items.Material.AshMaterial;
import org.example.Items.Material.Blood;
import org.example.Items.Material.OtherMaterials;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;
import org.example.Main;

public class HeartsPossessedBoss implements Listener {

    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms. The same value sets the cooldown length and the age at
     * which cleanup drops an entry.
     */
    private static final long COOLDOWN_MS = 6L * 60 * 60 * 1000;
    /**
     * Maps a player UUID to the System.currentTimeMillis() of their last successful heart use. The
     * map is static, so every listener instance shares it.
     */
    private static final Map<UUID, Long> playerCooldowns = new ConcurrentHashMap<>();
    private static final long CLEANUP_INTERVAL = 30L * 60 * 1000;
    /**
     * Runs on the main thread, first immediately (delay 0) and then every 30 × 60 × 20 = 36,000
     * ticks, which is 30 minutes at 20 ticks a second.
     */
    public static void startCleanupTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                cleanupOldCooldowns();
            }
        }.runTaskTimer(Main.getInstance(), 0L, 30 * 60 * 20L);
    }

    /**
     * Drops only entries strictly older than COOLDOWN_MS. An entry exactly 6 h old survives this
     * pass, but isOnCooldown already treats it as expired.
     */
    private static void cleanupOldCooldowns() {
        long currentTime = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> iterator = playerCooldowns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            if (currentTime - entry.getValue() > COOLDOWN_MS) {
                // Removing through the iterator keeps the walk over the entry set valid while
                // deleting.
                iterator.remove();
            }
        }
    }

    @EventHandler
    private void onHeartUse(PlayerInteractEvent event) {
        // Left clicks and physical actions return here, so the event is left untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        ItemStack item = event.getItem();
        // A null item means an empty hand. The meta check keeps plain dye from the item-meta read
        // below.
        if (item == null || item.getType() != Material.RED_DYE) return;
        if (!item.hasItemMeta()) return;

        // The interaction is cancelled only when the item carries one of the heart keys.
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // The keys are tested before the cooldown, so a plain red dye never gets a cooldown
        // message.
        if (!container.has(new NamespacedKey(Main.getInstance(), "poss_ent_heart"), PersistentDataType.BYTE)
                && !container.has(new NamespacedKey(Main.getInstance(), "poss_phantom_heart"), PersistentDataType.BYTE)
                && !container.has(new NamespacedKey(Main.getInstance(), "poss_nekromant_heart"), PersistentDataType.BYTE)) return;
        event.setCancelled(true);
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // Cancellation already happened, so a heart used during cooldown still does nothing
        // vanilla.
        if (isOnCooldown(playerId)) {
            long remaining = getRemainingCooldown(playerId);
            // For example, 5 h 3 min left prints as "5ч 03м" through formatTime.
            player.sendMessage(ChatColor.RED + "Вы можете использовать сердце призыва через: " + formatTime(remaining));
            return;
        }
        boolean heartUsed = false;

        // If an item carries several keys, the ent key wins, then the phantom key. Only one boss
        // is summoned per click.
        if (container.has(new NamespacedKey(Main.getInstance(), "poss_ent_heart"), PersistentDataType.BYTE)) {
            SummonInstance.getSummonInstance().summonPossessedEnt(player.getLocation());
            heartUsed = true;
        } else if (container.has(new NamespacedKey(Main.getInstance(), "poss_phantom_heart"), PersistentDataType.BYTE)) {
            // Проверка времени суток
            if (!isNightTime(player.getWorld())) {
                player.sendMessage(ChatColor.RED + "Ночные кошмары дремлют днём.");
                player.sendMessage(ChatColor.RED + "Вызвать фантома можно только ночью.");
                return;
            }
            // The phantom spawns 10 blocks above the player's position, unlike the other two
            // bosses, which spawn at the player.
            SummonInstance.getSummonInstance().summonPossessedPhantom(player.getLocation().add(0, 10, 0));
            heartUsed = true;
        } else if (container.has(new NamespacedKey(Main.getInstance(), "poss_nekromant_heart"), PersistentDataType.BYTE)) {
            SummonInstance.getSummonInstance().summonPossessedNekromant(player.getLocation());
            heartUsed = true;
        }

        // A red dye with meta but no heart key returns before this point, with nothing summoned,
        // no cooldown set and the item kept.
        if (heartUsed) {
            // The cooldown starts only after the summon call returns without throwing.
            setCooldown(playerId);

            // A stack loses one item. A single item is taken out of the hand that used it.
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
            } else {
                // event.getHand() tells whether the main or off hand was used, so the right slot
                // is cleared.
                player.getInventory().setItem(event.getHand(), null);
            }
            // The "6 часов" text is fixed and does not read COOLDOWN_MS, so change both together.
            player.sendMessage(ChatColor.GREEN + "Сердце призыва использовано! КД: 6 часов.");
        }
    }
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Only expired entries are removed. An active cooldown survives logout and rejoin because
        // the map is keyed by UUID, but not a restart, since it is memory only.
        UUID playerId = event.getPlayer().getUniqueId();
        Long lastUse = playerCooldowns.get(playerId);
        if (lastUse != null && System.currentTimeMillis() - lastUse > COOLDOWN_MS) {
            playerCooldowns.remove(playerId);
        }
    }

    private boolean isOnCooldown(UUID playerId) {
        Long lastUse = playerCooldowns.get(playerId);
        if (lastUse == null) return false;
        // The strict < means the heart is usable again at exactly 6 h after the last use.
        return System.currentTimeMillis() - lastUse < COOLDOWN_MS;
    }

    private long getRemainingCooldown(UUID playerId) {
        Long lastUse = playerCooldowns.get(playerId);
        if (lastUse == null) return 0;
        long elapsed = System.currentTimeMillis() - lastUse;
        // Clamped at 0 so a timestamp older than the cooldown never yields a negative duration.
        return Math.max(0, COOLDOWN_MS - elapsed);
    }

    private void setCooldown(UUID playerId) {
        playerCooldowns.put(playerId, System.currentTimeMillis());
    }

    /**
     * Example: 3,930,000 ms gives hours 1 and minutes 330,000 / 60,000 = 5, printed as "1ч 05м"
     * with seconds dropped. 45,000 ms prints as "45с".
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
        // World time runs 0 to 23999 ticks. This window counts 13000 to 22999 as night.
        return time >= 13000 && time < 23000;
    }

    //Создание Сердец
    public static ItemStack createEntHeart() {
        ItemStack item = new ItemStack(Material.RED_DYE);
        // getItemMeta hands out a copy, so edits made after the first setItemMeta reach the item
        // only through the final setItemMeta below.
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "Сердце одержимого энта");
        meta.setLore(List.of(ChatColor.GRAY + "Обвито шипастыми лианами. Облито кровью.", ChatColor.GOLD + "Предмет призыва."));
        item.setItemMeta(meta);
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        // The string entry in the custom model data component is what an item model definition can
        // match to pick this heart's look.
        cmdComponent.setStrings(List.of("ent_heart"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "poss_ent_heart");
        // The handler tests only that the key exists, so the stored value 1 is never read.
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);

        return item;
    }

    public static ItemStack createPhantomHeart() {
        // Same build as the ent heart, tagged with the phantom key the handler checks second.
        ItemStack item = new ItemStack(Material.RED_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "Сердце одержимого кошмарного фантома");
        meta.setLore(List.of(ChatColor.GRAY + "Вам жутко держать это в руках. Облито кровью.", ChatColor.GOLD + "Предмет призыва."));

        item.setItemMeta(meta);
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("phantom_heart"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "poss_phantom_heart");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);

        return item;
    }

    public static ItemStack createNekromantHeart() {
        // Same build again, tagged with the necromancer key the handler checks last.
        ItemStack item = new ItemStack(Material.RED_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.RED + "Сердце одержимого некроманта");
        meta.setLore(List.of(ChatColor.GRAY + "Холодная дымка обвивает это сердце. Облито кровью.", ChatColor.GOLD + "Предмет призыва."));

        item.setItemMeta(meta);
        CustomModelDataComponent cmdComponent = meta.getCustomModelDataComponent();
        cmdComponent.setStrings(List.of("nekromant_heart"));
        meta.setCustomModelDataComponent(cmdComponent);

        PersistentDataContainer container = meta.getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "poss_nekromant_heart");
        container.set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);

        return item;
    }

    //Рецепты Сердец
    public static ShapedRecipe entHeart(JavaPlugin plugin) {
        // ExactChoice ingredients must match the reference items built by the material factories,
        // not just their material.
        ItemStack item = createEntHeart();
        NamespacedKey key = new NamespacedKey(plugin, "poss_ent_heart");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        // The grid has ash in the top corners and a blood flask at top centre, reward items down
        // both sides, a nature soul in the centre and hot blood at bottom centre.
        recipe.shape("AFA", "RSR", "RBR");
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(AshMaterial.createAsh()));
        recipe.setIngredient('F', new RecipeChoice.ExactChoice(OtherMaterials.createBloodFlask()));
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createNatureSoul()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHotBlood()));
        // Registers the recipe with the server. The caller also gets it back.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
    public static ShapedRecipe phantomHeart(JavaPlugin plugin) {
        ItemStack item = createPhantomHeart();
        NamespacedKey key = new NamespacedKey(plugin, "poss_phantom_heart");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        // Same layout as the ent heart, but a flight soul takes the centre.
        recipe.shape("AFA", "RSR", "RBR");
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(AshMaterial.createAsh()));
        recipe.setIngredient('F', new RecipeChoice.ExactChoice(OtherMaterials.createBloodFlask()));
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(Souls.createFlightSoul()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Blood.createHotBlood()));
        Bukkit.addRecipe(recipe);
        return recipe;
    }
    public static ShapedRecipe nekromantHeart(JavaPlugin plugin) {
        ItemStack item = createNekromantHeart();
        NamespacedKey key = new NamespacedKey(plugin, "poss_nekromant_heart");
        ShapedRecipe recipe = new ShapedRecipe(key, item);

        // Here a flask takes the centre, and the bottom row is bone, soul sand, bone.
        recipe.shape("AFA", "RCR", "BSB");
        recipe.setIngredient('C', new RecipeChoice.ExactChoice(OtherMaterials.createFlask()));
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('A', new RecipeChoice.ExactChoice(AshMaterial.createAsh()));
        recipe.setIngredient('F', new RecipeChoice.ExactChoice(OtherMaterials.createBloodFlask()));
        // Material ingredients match by type alone, so any soul sand or bone fits these slots.
        recipe.setIngredient('S', Material.SOUL_SAND);
        recipe.setIngredient('B', Material.BONE);
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
