/*
 * Grants faction experience for gameplay actions. Each Bukkit event handler looks up the acting
 * player's faction through the Levels singleton. For a qualifying event it adds a fixed amount
 * through the cached PlayerLevelManager, shows a short boss-bar notice with showXpGainBar and
 * refreshes the tab name through the plugin. Death players earn from kills, Light players from
 * harvests, breeding, taming, planting and trades, and Strangers from monster kills, travel and
 * trades. Travel is accumulated per player in movementTracker, which onJoin resets, and Levels
 * must be constructed before these handlers run.
 */
package org.example.Lore.Factions.Player;

import io.papermc.paper.event.player.PlayerTradeEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Equipable.Accessory.AccessoryList.SoulAccessory.StrangerBuff;
import org.example.Main;

public class LevelUp implements Listener {
    private final Main plugin;
    private PlayerLevelManager playerLevelManager;
    /**
     * Distance in blocks that each Stranger has moved since their last travel award. After an
     * award only the remainder below 50 is kept, and the value is written only on a block-column
     * change or on join.
     */
    private final Map<UUID, Double> movementTracker = new HashMap<>();
    private final java.util.Map<UUID, Integer> xpMap = new HashMap<>();

    public LevelUp(Main plugin) {
        this.plugin = plugin;
        // The manager reference is cached here, so plugin.getLevelManager must already return it
        // when this listener is built.
        this.playerLevelManager = plugin.getLevelManager();
        plugin.getConfig();
    }

    @EventHandler
    public void onMobKill(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;
        if (!(event.getEntity().getKiller() instanceof Player)) return;

        Player player = event.getEntity().getKiller();
        Levels.Faction faction = Levels.getInstance().getFaction(player);

        // Both Death and Stranger players earn from monster kills, but the level check below can
        // stop either of them.
        if (faction == Levels.Faction.DEATH || faction == Levels.Faction.STRANGER) {
            UUID playerUUID = player.getUniqueId();
            // When hasLevel(player, 3) is true the kill grants nothing, so this route only feeds
            // players for whom that check is false.
            if (Main.getInstance().hasLevel(player, 3)) {
                return;
            }
            // Only Monster entities count. Villagers are not monsters, so they reach
            // onVillagerKill on the same event instead of being counted twice.
            if (event.getEntity() instanceof Monster) {
                playerLevelManager.addExperience(playerUUID, 5);
                showXpGainBar(player, 5);
                plugin.updateTabName(player);
            }
        }
    }


    @EventHandler
    public void onVillagerKill(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Villager)) return;

        // The killer comes from the last damage cause rather than getKiller, so only a direct
        // player hit counts. An arrow kill has the projectile as its damager and grants nothing.
        EntityDamageEvent damageEvent = event.getEntity().getLastDamageCause();
        if (!(damageEvent instanceof EntityDamageByEntityEvent)) return;

        Entity damager = ((EntityDamageByEntityEvent) damageEvent).getDamager();
        if (!(damager instanceof Player)) return;
        Player player = (Player) damager;


        if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH) {
            UUID uuid = player.getUniqueId();
            playerLevelManager.addExperience(uuid, 25);
            showXpGainBar(player, 25);
            plugin.updateTabName(player);
        }
    }

    @EventHandler
    public void onPlayerKill(PlayerDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        if (killer == null) return;

        Player victim = event.getEntity();
        // A Death killer earns 50 only for a victim outside their own faction. Killing a fellow
        // Death member gives nothing.
        if (Levels.getInstance().getFaction(killer) == Levels.Faction.DEATH && Levels.getInstance().getFaction(victim) != Levels.Faction.DEATH) {
            UUID killerUUID = killer.getUniqueId();
            playerLevelManager.addExperience(killerUUID, 50);
            showXpGainBar(killer, 50);
            plugin.updateTabName(killer);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();


        if (Levels.getInstance().getFaction(player) != Levels.Faction.LIGHT) return;

        Block block = event.getBlock();


        // Only blocks with ageable data at their maximum age pay out. For example, wheat broken at
        // age 7 grants 1 XP, while breaking it at any lower age grants none.
        if (block.getBlockData() instanceof Ageable) {
            Ageable ageable = (Ageable) block.getBlockData();
            if (ageable.getAge() == ageable.getMaximumAge()) {
                playerLevelManager.addExperience(player.getUniqueId(), 1);
                showXpGainBar(player, 1);
                plugin.updateTabName(player);
            }
        }
    }

    @EventHandler
    public void onAnimalBreed(EntityBreedEvent event) {
        org.bukkit.entity.LivingEntity breederEntity = event.getBreeder();

        // The breeder is checked with instanceof, so a breed without a player breeder falls
        // through with no award.
        if (breederEntity instanceof Player) {
            Player player = (Player) breederEntity;
            if (Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT) {
                playerLevelManager.addExperience(player.getUniqueId(), 25);
                showXpGainBar(player, 25);
                plugin.updateTabName(player);
            }
        }
    }

    @EventHandler
    public void onAnimalTame(EntityTameEvent event) {
        if (event.getOwner() instanceof Player) {
            Player player = (Player) event.getOwner();
            if (Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT) {
                playerLevelManager.addExperience(player.getUniqueId(), 50);
                showXpGainBar(player, 50);
                plugin.updateTabName(player);
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();


        if (Levels.getInstance().getFaction(player) != Levels.Faction.STRANGER) return;

        UUID uuid = player.getUniqueId();
        double previous = movementTracker.getOrDefault(uuid, 0.0);


        // Only a change of block column on X or Z counts. Purely vertical motion or turning in
        // place skips both the award and the tracker update.
        if (event.getFrom().getBlockX() != event.getTo().getBlockX() || event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {
            double distance = event.getFrom().distance(event.getTo());
            previous += distance;

            if (previous >= 50) {
                int expMultiplier = isUsingTransport(player) ? 2 : 1;
                // The integer cast is applied before the multiplier. For example, 48.0 stored plus
                // a 3.0 step gives 51.0, which is (int)(51/50) = 1 unit; in a boat that becomes 2
                // XP, and the remainder 1.0 is stored.
                int expGained = (int) (previous / 50) * expMultiplier;


                // The player counts as alone when no other online player in the same world is
                // within 500 blocks, since 500 squared is 250000.
                boolean isAlone = Bukkit.getOnlinePlayers().stream()
                        .filter(p -> !p.equals(player))
                        .noneMatch(p -> p.getWorld().equals(player.getWorld()) &&
                                p.getLocation().distanceSquared(player.getLocation()) <= 250000);


                // Being alone replaces the distance-based amount with a flat 5 rather than adding
                // to it.
                if (isAlone) {
                    expGained = 5;
                    player.sendActionBar(ChatColor.GOLD + "Вы находитесь в одиночестве и получаете бонусный опыт!");
                }

                // The buff doubles after the solo override, so a lone player with the buff gets
                // 10.
                if (StrangerBuff.hasActiveBuff(player)) {
                    expGained *= 2;
                }

                playerLevelManager.addExperience(uuid, expGained);
                showXpGainBar(player, expGained);
                plugin.updateTabName(player);
                // Keeping the remainder means movement past each 50-block threshold carries over
                // to the next award.
                previous %= 50;
            }
            movementTracker.put(uuid, previous);
        }
    }

    /**
     * Gliding, riding a boat or riding any AbstractHorse subtype doubles travel XP. Other
     * vehicles, such as minecarts, give the normal rate.
     */
    private boolean isUsingTransport(Player player) {
        if (player.isGliding()) return true;

        if (player.isInsideVehicle() && player.getVehicle() instanceof Boat) return true;

        if (player.isInsideVehicle() && player.getVehicle() instanceof AbstractHorse) return true;

        return false;
    }


    @EventHandler
    public void onSaplingPlant(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getItem() == null) return;
        Material itemType = event.getItem().getType();
        Player player = event.getPlayer();
        // Any held material whose name ends in _SAPLING qualifies, and the clicked block must be
        // solid. XP is only granted once the sapling is found placed on the next tick.
        if (!itemType.name().endsWith("_SAPLING")) return;
        if (Levels.getInstance().getFaction(player) != Levels.Faction.LIGHT) return;

        Block block = event.getClickedBlock();
        if (block == null || !block.getType().isSolid()) return;
        // A player for whom hasLevel(player, 2) is true gets no planting XP.
        if (Main.getInstance().hasLevel(player, 2)) {
            return;
        }

        // The sapling would land on the block next to the clicked face.
        Block target = block.getRelative(event.getBlockFace());
        // If that spot already holds the same sapling, a new placement cannot be confirmed by the
        // next-tick check, so the click is ignored.
        if (target.getType() == itemType) return;

        // The interact event fires before placement. Checking one tick later awards XP only if a
        // sapling actually appeared there, so cancelled or failed placements give nothing.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (target.getType() != itemType) return;
            playerLevelManager.addExperience(player.getUniqueId(), 1);
            showXpGainBar(player, 1);
            plugin.updateTabName(player);
        });
    }

    @EventHandler
    public void onPlayerTrade(PlayerTradeEvent event) {
        Player player = event.getPlayer();
        Levels.Faction faction = Levels.getInstance().getFaction(player);

        // getFaction returns NONE rather than null, so the switch always has a value. Death and
        // NONE map to 0 and skip the award.
        int xp = switch (faction) {
            case LIGHT -> 15;
            case STRANGER -> 10;
            default -> 0;
        };

        if (xp > 0) {
            playerLevelManager.addExperience(player.getUniqueId(), xp);
            showXpGainBar(player, xp);
            plugin.updateTabName(player);
        }
    }

    /**
     * Each call creates its own boss bar for this one player. Several quick gains therefore show
     * several stacked bars, each removing itself when its countdown ends.
     */
    public void showXpGainBar(Player player, int xp) {
        String title = ChatColor.GREEN + "+" + xp + " XP";
        BossBar xpBar = Bukkit.createBossBar(title, BarColor.GREEN, BarStyle.SOLID);
        xpBar.setProgress(1.0);
        xpBar.addPlayer(player);
        plugin.getLogger().info(player.getName() + " получил " + xp + " опыта.");

        // The first run happens immediately and then every 2 ticks, taking 0.05 off each time. The
        // bar empties after about 20 runs, roughly 40 ticks or two seconds at 20 ticks per second.
        new BukkitRunnable() {
            double progress = 1.0;

            public void run() {
                progress -= 0.05;
                if (progress <= 0.0) {
                    xpBar.removeAll();
                    this.cancel();
                } else {
                    // The clamp keeps the value inside the 0 to 1 range that boss-bar progress
                    // accepts.
                    xpBar.setProgress(Math.max(0.0, progress));
                }
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Stored level data is loaded before the tab name is built, because updateTabName reads
        // it.
        plugin.getLevelManager().loadPlayer(player.getUniqueId());
        plugin.updateTabName(player);
        // Resetting the tracker on join starts travel progress at zero for each session.
        movementTracker.put(player.getUniqueId(), 0.0);
    }
}
