/*
 * Defines the faction enum and the level-dependent faction perks. The constructor stores itself as
 * a static singleton and the plugin in a static field, which getInstance callers and the static
 * helpers depend on, and starts a repeating Resistance task. Faction names come as strings from
 * PlayerLevelManager and map to Faction, with NONE for missing or unknown names. Move events
 * re-check the Stranger solo Speed buff, and hits by players are scaled for Death at night and
 * Light by day.
 */
package org.example.Lore.Factions.Player;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Main;

public class Levels implements Listener {
    /**
     * This stays null until the constructor runs, so getInstance callers need the listener to be
     * built first.
     */
    private static Levels instance;
    private final PlayerLevelManager playerLevelManager;
    private static Main plugin;

    public Levels(Main plugin) {
        this.plugin = plugin;
        this.playerLevelManager = plugin.getLevelManager();
        this.instance = this;
        giveResistanceIfLightFaction();
    }

    public static Levels getInstance() {
        return instance;
    }

    public enum Faction {
        DEATH,
        LIGHT,
        STRANGER,
        NONE;

        /**
         * Matching ignores case, so "light" and "LIGHT" both give LIGHT, and any unrecognised name
         * gives NONE.
         */
        public static Faction fromString(String factionName) {
            for (Faction faction : values()) {
                if (faction.name().equalsIgnoreCase(factionName)) {
                    return faction;
                }
            }
            return NONE;
        }
    }

    public Faction getFaction(Player player) {
        String factionName = playerLevelManager.getFaction(player.getUniqueId());
        // A player with no stored faction string counts as NONE.
        if (factionName == null) {
            return Faction.NONE;
        }
        return Faction.fromString(factionName);
    }

    public String getFactionDisplayName(Player player) {
        Faction faction = getFaction(player);
        return getFactionDisplayName(faction);
    }

    public String getFactionDisplayName(Faction faction) {
        return switch (faction) {
            case DEATH -> ChatColor.DARK_RED + "Альянс смерти";
            case LIGHT -> ChatColor.AQUA + "Хранитель света";
            case STRANGER -> ChatColor.YELLOW + "Странник";
            case NONE -> "§fБез фракции";
            default -> "§fНеизвестно";
        };
    }


    /**
     * Only Death players receive the Speed and Strength effects, and other factions get nothing.
     */
    public static void applyDeathSacr(Player player) {
        if (getInstance().getFaction(player) == Faction.DEATH) {
            // Durations are in ticks. 3600 is 3 minutes at 20 ticks per second. Levels are tested
            // from the highest down and the first true hasLevel check wins, so at most one bonus
            // applies; for example, level 1 or 2 adds 1200 for 4800 ticks.
            int duration = 3600;
            int totaldur = duration;
            if (Main.getInstance().hasLevel(player, 10)) {
                totaldur = duration + 24000;
            } else if (Main.getInstance().hasLevel(player, 7)) {
                totaldur = duration + 12000;
            } else if (Main.getInstance().hasLevel(player, 5)) {
                totaldur = duration + 8400;
            } else if (Main.getInstance().hasLevel(player, 3)) {
                totaldur = duration + 6000;
            } else if (Main.getInstance().hasLevel(player, 1)) {
                totaldur = duration + 1200;
            }

            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, totaldur, 0));
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, totaldur, 0));
            player.sendMessage("§cВы закипаете от жертвы. Вам это нравится.");
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        applySoloBuff(player);
    }

    public static void applySoloBuff(Player player) {
        // Runs on every move event, so an eligible Stranger has the effect reapplied continuously
        // while the solo condition holds.
        if (getInstance().getFaction(player) == Faction.STRANGER && plugin.hasLevel(player, 4)) {
            double radius = 100.0;
            Location playerLocation = player.getLocation();

            int playerCount = 0;
            // The count includes the player, who is at distance 0, so a count of 1 means nobody
            // else in the same world is within 100 blocks.
            for (Player nearbyPlayer : Bukkit.getOnlinePlayers()) {
                if (nearbyPlayer.getWorld().equals(player.getWorld()) &&
                        nearbyPlayer.getLocation().distance(playerLocation) <= radius) {
                    playerCount++;
                }
            }

            int duration = 0;
            if (playerCount == 1) {
                duration = 3600;
                if (plugin.hasLevel(player, 8)) {
                    // With the level-8 check passing, amplifier 1 gives Speed II for 3600 ticks,
                    // and otherwise amplifier 0 gives Speed I.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 1));
                } else {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, 0));
                }
            }
        }
    }

    public void giveResistanceIfLightFaction() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Every 600 ticks (30 seconds) it grants 800 ticks (40 seconds) of Resistance.
                    // The overlap keeps the effect active through the day, and the flags hide
                    // particles and mark it ambient.
                    if (getInstance().getFaction(player) == Faction.LIGHT && plugin.hasLevel(player, 8)) {
                        long time = player.getWorld().getTime();
                        // World time from 0 to 12999 is treated as day.
                        boolean isDay = time >= 0 && time < 13000;
                        if (isDay) {
                            player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 800, 0, true, false));
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 600L);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only a Player damager counts, so projectile hits, whose damager is the projectile, are
        // unaffected.
        if (!(event.getDamager() instanceof Player)) return;

        Player player = (Player) event.getDamager();
        if (getInstance().getFaction(player) == Faction.DEATH &&plugin.hasLevel(player, 8)) {
            long time = player.getWorld().getTime();
            // Night is world time 13000 to 23000 inclusive. For example, a 10-damage hit at time
            // 18000 becomes 12.
            boolean isNight = time >= 13000 && time <= 23000;
            if (isNight) {
                double newDamage = event.getDamage() * 1.2;
                event.setDamage(newDamage);
            }

            double chance = 0.05;
            // Independently of the time of day, each qualifying hit has a 5% chance to apply
            // Wither for 60 ticks (3 seconds) to a living target.
            if (Math.random() < chance && event.getEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getEntity();
                target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 60, 0));
            }
        } else if (getInstance().getFaction(player) == Faction.LIGHT && plugin.hasLevel(player, 8)) {
            long time = player.getWorld().getTime();
            boolean isDay = time >= 0 && time < 13000;
            if (isDay) {
                double newDamage = event.getDamage() * 1.2;
                event.setDamage(newDamage);
            }
        }
    }
}
