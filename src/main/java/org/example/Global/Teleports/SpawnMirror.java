/*
 * Implements a craftable ender-pearl mirror that teleports a player to one of four configured
 * spawn points after a short warmup. Sneak-scrolling while holding it cycles that player's target
 * among main, death, light and stranger. A plain right-click reports the current target, and a
 * sneaking right-click either breaks the item (1% chance) or starts the warmup, a repeating sync
 * task that draws a flame ring and a boss bar and is abandoned if the player leaves, is damaged or
 * loses health. Per-player state lives in static UUID-keyed maps shared by the handlers, the task
 * and the cancel and complete paths, which clear them together.
 */
package org.example.Global.Teleports;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class SpawnMirror implements Listener {
    /**
     * Warmup length; the task runs every 2 ticks and finishes after WARMUP_SECONDS * 10 runs, so 3
     * gives 30 runs, or 60 ticks.
     */
    private final long WARMUP_SECONDS = 3;
    private static Main plugin;

    /**
     * Holds a UUID from the start of a warmup until it is cancelled or completed, and blocks a
     * second warmup for that player.
     */
    private static final Set<UUID> teleportingPlayers = Collections.synchronizedSet(new HashSet<UUID>());
    /**
     * Health recorded when the warmup starts; any later reading below it aborts the teleport.
     */
    private static final Map<UUID, Double> playerHealthMap = new ConcurrentHashMap<>();
    /**
     * Scheduler task id of the running warmup, needed by cancelTeleportation to stop the task.
     */
    private static final Map<UUID, Integer> teleportTasks = new ConcurrentHashMap<>();
    /**
     * Target spawn type per player; players without an entry are treated as "main" everywhere it
     * is read.
     */
    private static final Map<UUID, String> selectedSpawnType = new ConcurrentHashMap<>();
    /**
     * Time in milliseconds of the last accepted scroll, used to debounce scrolling to one step per
     * 200 ms.
     */
    private static final Map<UUID, Long> lastScrollTime = new ConcurrentHashMap<>();
    // Unkeyed boss bars are not returned by Bukkit.getBossBars(), so they are tracked here
    private static final Map<UUID, BossBar> teleportBossBars = new ConcurrentHashMap<>();

    public SpawnMirror(Main plugin) {
        this.plugin = plugin;
        plugin.getConfig();
    }
    @EventHandler
    public void onPlayerScroll(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Only sneak-scrolling changes the target; ordinary scrolling switches hotbar slots as
        // usual.
        if (!player.isSneaking()) return;

        // The item checked is the one still in the main hand, that is, the one in the slot being
        // scrolled away from.
        ItemStack currentItem = player.getInventory().getItemInMainHand();
        if (!currentItem.hasItemMeta()) return;
        if (!isSpawnTeleportItem(currentItem)) return;

        long currentTime = System.currentTimeMillis();
        Long lastTime = lastScrollTime.get(player.getUniqueId());
        // A scroll within 200 ms of the last accepted one returns before the event is cancelled,
        // so the hotbar slot really changes in that case.
        if (lastTime != null && currentTime - lastTime < 200) {
            return;
        }
        lastScrollTime.put(player.getUniqueId(), currentTime);

        // Cancelling keeps the mirror selected, so the scroll wheel acts as a selector instead of
        // changing slots.
        event.setCancelled(true);

        int previousSlot = event.getPreviousSlot();
        int newSlot = event.getNewSlot();

        // Wrapping from slot 8 to 0 is a downward scroll, from 0 to 8 an upward one
        boolean scrollUp = (newSlot < previousSlot && !(previousSlot == 8 && newSlot == 0))
                || (previousSlot == 0 && newSlot == 8);

        // The order of spawnTypes fixes the cycle; an unknown stored type falls back to index 0.
        String currentType = selectedSpawnType.getOrDefault(player.getUniqueId(), "main");
        String[] spawnTypes = {"main", "death", "light", "stranger"};

        int currentIndex = -1;
        for (int i = 0; i < spawnTypes.length; i++) {
            if (spawnTypes[i].equals(currentType)) {
                currentIndex = i;
                break;
            }
        }
        if (currentIndex == -1) currentIndex = 0;

        int newIndex;
        // Up steps back through the list with wrap-around, e.g. from main (0) to (0 - 1 + 4) % 4 =
        // 3, stranger; down steps forward, e.g. stranger (3) to main (0).
        if (scrollUp) {
            newIndex = (currentIndex - 1 + spawnTypes.length) % spawnTypes.length;
        } else {
            newIndex = (currentIndex + 1) % spawnTypes.length;
        }

        String newType = spawnTypes[newIndex];
        selectedSpawnType.put(player.getUniqueId(), newType);

        String typeName = getSpawnTypeName(newType);
        player.sendActionBar(ChatColor.YELLOW + "Выбран спавн: " + typeName);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    /**
     * Maps a spawn type to its display name; any unrecognised type is shown as the main spawn's
     * name.
     */
    private String getSpawnTypeName(String type) {
        switch (type) {
            case "main": return "Основной";
            case "death": return "Смерти";
            case "light": return "Света";
            case "stranger": return "Странника";
            default: return "Основной";
        }
    }

    @EventHandler
    public void onRightClick(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Action action = event.getAction();

        // Left-clicks and physical actions are ignored; only right-clicks in air or on a block use
        // the mirror.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = event.getItem();
        if (item == null || !item.hasItemMeta()) return;
        if (!isSpawnTeleportItem(item)) return;

        // Cancelled before the checks below so the ender pearl is never thrown, even when no
        // teleport starts.
        event.setCancelled(true);

        if (teleportingPlayers.contains(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Телепортация уже запущена!");
            return;
        }


        // Only a sneaking right-click acts on the mirror; without sneaking it just reports the
        // selected target.
        if (player.isSneaking() ) {
            double breakChance = 0.01;

            // Math.random() is uniform in [0, 1), so with breakChance 0.01 one use in a hundred
            // breaks the mirror instead of teleporting.
            if (Math.random() < breakChance) {
                player.sendMessage(ChatColor.RED + "Упс! Вы сломали зеркало.");
                player.getWorld().playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.0f, 1.0f);
                player.getWorld().spawnParticle(
                        Particle.ITEM,
                        player.getLocation().add(0, 1, 0),
                        50,
                        0.5, 0.5, 0.5,
                        0.05,
                        item
                );
                // Removes exactly one mirror: a stack is reduced by one, a single item is cleared
                // from the hand that was used.
                if (item.getAmount() > 1) {
                    item.setAmount(item.getAmount() - 1);
                } else {
                    player.getInventory().setItem(event.getHand(), null);
                }
            } else {
                String selectedType = selectedSpawnType.getOrDefault(player.getUniqueId(), "main");
                startTeleportWithSpinningParticles(player, selectedType);
            }
        } else {
            String selectedType = selectedSpawnType.getOrDefault(player.getUniqueId(), "main");
            String typeName = getSpawnTypeName(selectedType);
            player.sendActionBar(ChatColor.GREEN + "Текущий спавн: " + typeName);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HARP, 0.5f, 1.0f);
        }
    }



    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        // Any damage to a warming-up player aborts it, alongside the health check inside the
        // warmup task.
        if (!(event.getEntity() instanceof Player player)) return;

        UUID playerId = player.getUniqueId();
        if (!teleportingPlayers.contains(playerId)) return;

        cancelTeleportation(player);
        player.sendMessage(ChatColor.RED + "Телепортация прервана из-за получения урона!");
        player.getWorld().playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.0f, 1.0f);
        player.getWorld().spawnParticle(Particle.SMOKE, player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.1);
    }

    /**
     * Recognises the mirror only by its exact coloured display name, so any item renamed to the
     * same coloured text counts too; the stored key is not checked.
     */
    private boolean isSpawnTeleportItem(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return meta.hasDisplayName() && meta.getDisplayName().equals(ChatColor.AQUA + "Зеркало?");
    }

    /**
     * Overwrites spawn.<spawnType> with the player's serialized location and saves the config at
     * once; it always returns true.
     */
    public boolean setSpawn(Player player, String spawnType) {
        Location location = player.getLocation();
        plugin.getConfig().createSection("spawn."+spawnType, location.serialize());
        plugin.saveConfig();
        return true;
    }

    /**
     * Returns null when spawn.main was never set; otherwise rebuilds the Location from the stored
     * section's top-level values.
     */
    public static Location loadSpawnLocation() {
        if (!plugin.getConfig().contains("spawn.main")) {
            return null;
        }
        Map<String, Object> map = plugin.getConfig().getConfigurationSection("spawn.main").getValues(false);
        return Location.deserialize(map);
    }

    public static Location loadDeathSpawnLocation() {
        if (!plugin.getConfig().contains("spawn.death")) {
            return null;
        }
        Map<String, Object> map = plugin.getConfig().getConfigurationSection("spawn.death").getValues(false);
        return Location.deserialize(map);
    }
    public static Location loadLightSpawnLocation() {
        if (!plugin.getConfig().contains("spawn.light")) {
            return null;
        }
        Map<String, Object> map = plugin.getConfig().getConfigurationSection("spawn.light").getValues(false);
        return Location.deserialize(map);
    }
    public static Location loadStrangerSpawnLocation() {
        if (!plugin.getConfig().contains("spawn.stranger")) {
            return null;
        }
        Map<String, Object> map = plugin.getConfig().getConfigurationSection("spawn.stranger").getValues(false);
        return Location.deserialize(map);
    }

    /**
     * Builds a fresh mirror with a new random UUID under the spawn_mirror key; the hidden Mending
     * enchantment only adds the enchantment glint.
     */
    public static ItemStack getSpawnWarpItem() {
        ItemStack item = new ItemStack(Material.ENDER_PEARL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "Зеркало?");

        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "В отражении виден знакомый вам горизонт.",
                ChatColor.GOLD + "Используется для телепортации на спавн. Может сломаться."
        ));

        NamespacedKey key = new NamespacedKey(plugin, "spawn_mirror");
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, UUID.randomUUID().toString());

        meta.addEnchant(Enchantment.MENDING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Records state before scheduling so the damage handler and the task can detect and cancel
     * this warmup from its first tick.
     */
    public void startTeleportWithSpinningParticles(Player player, String type) {
        UUID playerId = player.getUniqueId();
        teleportingPlayers.add(playerId);
        playerHealthMap.put(playerId, player.getHealth());

        player.sendActionBar(ChatColor.GREEN + "Телепортация начинается...");
        int[] ticks = {0};
        // The task id is only known after scheduling returns, so it is passed to the Runnable
        // through this holder.
        AtomicInteger taskId = new AtomicInteger();

        // The boss bar is created without a key, so it is kept in teleportBossBars for cleanup.
        BossBar bossBar = Bukkit.createBossBar("Телепортация:", BarColor.YELLOW, BarStyle.SOLID, new BarFlag[0]);
        bossBar.addPlayer(player);
        teleportBossBars.put(playerId, bossBar);

        int task = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
            @Override
            public void run() {
                // A player who left is cleaned up silently, with no chat message.
                if (!player.isOnline()) {
                    cancelTeleportation(player);
                    return;
                }

                Double initialHealth = playerHealthMap.get(playerId);
                if (initialHealth != null && player.getHealth() < initialHealth) {
                    cancelTeleportation(player);
                    player.sendMessage(ChatColor.RED + "Телепортация прервана!");
                    player.getWorld().playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 1.0f, 1.0f);
                    player.getWorld().spawnParticle(Particle.SMOKE, player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.1);
                    return;
                }

                // Each run is 2 ticks, so ten runs make a second; e.g. at ticks[0] = 15, remaining
                // is (int)(3 - 1.5) = 1 and progress is 15 / 30 = 0.5.
                int remainingTime = (int) (WARMUP_SECONDS - (ticks[0] / 10.0));
                // The largest value set is 29 / 30, which keeps progress within the boss bar's 0
                // to 1 range.
                double progress = ticks[0] / (WARMUP_SECONDS * 10.0);
                bossBar.setProgress(progress);
                bossBar.setTitle("Телепортация: " + remainingTime + " сек");


                Location center = player.getLocation().add(0, 1, 0);
                int points = 30;
                double radius = 1.5;
                double rotationSpeed = 0.1;
                // The ring advances 0.1 radians per run, and its 30 points are spaced 2π / 30
                // apart around a 1.5-block circle at chest height.
                double currentAngle = ticks[0] * rotationSpeed;

                for (int i = 0; i < points; i++) {
                    double angle = currentAngle + (2 * Math.PI * i / points);
                    double x = radius * Math.cos(angle);
                    double z = radius * Math.sin(angle);
                    Location particleLoc = center.clone().add(x, 0, z);
                    player.getWorld().spawnParticle(Particle.FLAME, particleLoc, 1, 0, 0, 0, 0);
                }

                ticks[0]++;
                // Completes on the thirtieth run, after the last ring is drawn.
                if (ticks[0] >= WARMUP_SECONDS * 10) {
                    completeTeleportation(player, taskId.get(), bossBar, type);
                }
            }
        }, 0L, 2L);

        taskId.set(task);
        teleportTasks.put(playerId, task);
    }

    /**
     * Safe to call when no warmup is running: every lookup tolerates a missing entry, though the
     * cancellation message is still shown.
     */
    private void cancelTeleportation(Player player) {
        UUID playerId = player.getUniqueId();
        Integer taskId = teleportTasks.get(playerId);
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
            teleportTasks.remove(playerId);
        }

        teleportingPlayers.remove(playerId);
        playerHealthMap.remove(playerId);

        // remove returns the bar, so it is both untracked and hidden from all its players in one
        // step.
        BossBar teleportBar = teleportBossBars.remove(playerId);
        if (teleportBar != null) {
            teleportBar.removeAll();
        }

        player.sendActionBar(ChatColor.RED + "Телепортация отменена!");
    }

    /**
     * Clears every map and stops the task before teleporting, so a failed or missing target still
     * leaves the player free to try again.
     */
    private void completeTeleportation(Player player, int taskId, BossBar bossBar, String type) {
        UUID playerId = player.getUniqueId();
        teleportingPlayers.remove(playerId);
        playerHealthMap.remove(playerId);
        teleportTasks.remove(playerId);
        teleportBossBars.remove(playerId);
        Bukkit.getScheduler().cancelTask(taskId);
        bossBar.removeAll();
        switch (type) {
            case "main":
                // A type whose spawn point was never set only sends an error message, and the
                // player stays where they are.
                Location target = loadSpawnLocation();
                if (target != null) {
                    player.teleport(target);
                    player.getWorld().spawnParticle(Particle.FLAME, player.getLocation(), 100, 0.5, 1, 0.5, 0.05);
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                    player.sendActionBar(ChatColor.AQUA + "Телепортация окончена!");
                } else {
                    player.sendMessage(ChatColor.RED + "Ошибка: точка спавна не установлена!");
                }
            break;
            case "death":
                Location d_target = loadDeathSpawnLocation();
                if (d_target != null) {
                    player.teleport(d_target);
                    player.getWorld().spawnParticle(Particle.FLAME, player.getLocation(), 100, 0.5, 1, 0.5, 0.05);
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                    player.sendActionBar(ChatColor.AQUA + "Телепортация окончена!");
                } else {
                    player.sendMessage(ChatColor.RED + "Ошибка: точка спавна не установлена!");
                }
                break;
            case "light":
                Location l_target = loadLightSpawnLocation();
                if (l_target != null) {
                    player.teleport(l_target);
                    player.getWorld().spawnParticle(Particle.FLAME, player.getLocation(), 100, 0.5, 1, 0.5, 0.05);
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                    player.sendActionBar(ChatColor.AQUA + "Телепортация окончена!");
                } else {
                    player.sendMessage(ChatColor.RED + "Ошибка: точка спавна не установлена!");
                }
                break;
            case "stranger":
                Location s_target = loadStrangerSpawnLocation();
                if (s_target != null) {
                    player.teleport(s_target);
                    player.getWorld().spawnParticle(Particle.FLAME, player.getLocation(), 100, 0.5, 1, 0.5, 0.05);
                    player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                    player.sendActionBar(ChatColor.AQUA + "Телепортация окончена!");
                } else {
                    player.sendMessage(ChatColor.RED + "Ошибка: точка спавна не установлена!");
                }
                break;
            default:
                player.sendMessage(ChatColor.RED + "Ошибка: неизвестный тип спавна!");
                break;
        }
    }

    /**
     * Shape: ender pearl in the centre, copper ingots on the four edges, amethyst shards in the
     * corners.
     */
    public static ShapedRecipe MirrorRecipe(JavaPlugin plugin) {
        // The result item is built once here, so every crafted mirror carries the same stored
        // UUID.
        ItemStack spawnWarpItem = getSpawnWarpItem();
        NamespacedKey recipeKey = new NamespacedKey(plugin, "spawn_mirror");
        ShapedRecipe recipe = new ShapedRecipe(recipeKey, spawnWarpItem);
        recipe.shape("ACA", "CPC", "ACA");
        recipe.setIngredient('P', Material.ENDER_PEARL);
        recipe.setIngredient('C', Material.COPPER_INGOT);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        // Registers the recipe with the server as well as returning it.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
