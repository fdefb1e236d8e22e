/*
 * Runs a ten-minute weather event that turns on rain in every loaded world and drops frogs or
 * small slimes above players who have open sky overhead. start() broadcasts a notice, sets the
 * storm and schedules two repeating tasks: one spawns mobs and one shows splash particles around
 * each player. end() clears the storm and cancels both tasks, so start must run before end for the
 * cancellation to matter. The active flag only reports state through isActive and is not read by
 * the tasks.
 */
package org.example.Global.Events.WeatherEvents.EventList.WeatherEvents;

import java.time.Duration;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Frog;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;

public class FrogRainEvent implements GameEvent {

    private final Plugin plugin;
    /**
     * Shared generator used only for the coin flip between a frog and a slime; the offsets use
     * Math.random instead.
     */
    private final Random random = new Random();
    private BukkitRunnable spawnTask;
    private BukkitRunnable particleTask;
    private boolean active = false;

    public FrogRainEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void start() {
        Bukkit.broadcastMessage(ChatColor.GREEN + "Начался дождь из лягушек!");
        active = true;

        // Thunder is switched off explicitly so the event shows plain rain even if a world was
        // already thundering.
        for (World world : Bukkit.getWorlds()) {
            world.setStorm(true);
            world.setThundering(false);
        }

        spawnTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Players with any solid block above them get no mob that wave, so nothing is
                    // dropped onto roofs.
                    if (!isUnderOpenSky(player)) continue;

                    // Example: a player at (100, 64, 100) gets a spawn point with x and z in [95,
                    // 105) and y in [74, 79).
                    Location spawnLoc = player.getLocation().clone().add(
                            getRandomOffset(),
                            10 + Math.random() * 5,
                            getRandomOffset()
                    );

                    // Roughly half of each wave is frogs and half is size-1 slimes.
                    if (random.nextBoolean()) {
                        Frog frog = (Frog) spawnLoc.getWorld().spawnEntity(spawnLoc, EntityType.FROG);
                        frog.setPersistent(true);
                        // The maximum no-damage window, the reset fall distance and 100 ticks (5
                        // seconds) of slow falling together keep the 10–15 block drop from killing
                        // the mob.
                        frog.setNoDamageTicks(Integer.MAX_VALUE);
                        frog.setFallDistance(0f);
                        frog.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 100, 0));
                    } else {
                        Slime slime = (Slime) spawnLoc.getWorld().spawnEntity(spawnLoc, EntityType.SLIME);
                        slime.setSize(1);
                        slime.setPersistent(true);
                        slime.setNoDamageTicks(Integer.MAX_VALUE);
                        slime.setFallDistance(0f);
                        slime.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 100, 0));
                    }
                }
            }
        };
        spawnTask.runTaskTimer(plugin, 0L, 600L); // каждые 30 секунд

        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Location loc = player.getLocation().clone().add(
                            getRandomOffset(),
                            1 + Math.random() * 2,
                            getRandomOffset()
                    );
                    // Particles appear for every online player whether or not they are covered,
                    // unlike the mob spawns.
                    loc.getWorld().spawnParticle(Particle.SPLASH, loc, 10, 0.3, 0.3, 0.3, 0);
                }
            }
        };
        particleTask.runTaskTimer(plugin, 0L, 60L); // каждые 3 секунды
    }

    @Override
    public void end() {
        Bukkit.broadcastMessage(ChatColor.GREEN + "Дождь из лягушек закончился.");
        active = false;

        // Only the storm is cleared, because start already set thundering to false.
        for (World world : Bukkit.getWorlds()) {
            world.setStorm(false);
        }

        // The null checks let end run safely even if start never ran.
        if (spawnTask != null) spawnTask.cancel();
        if (particleTask != null) particleTask.cancel();
    }

    @Override
    public EventType getType() {
        return EventType.FROG_RAIN;
    }

    @Override
    public Duration getDuration() {
        return Duration.ofMinutes(10);
    }

    /**
     * Math.random is in [0, 1), so the result lies in [-5, 5); for example 0.25 gives -2.5.
     */
    private double getRandomOffset() {
        return -5 + Math.random() * 10; // разброс ±5 блоков по X и Z
    }

    /**
     * Scans the column from the block just above the player's feet up to the world's maximum
     * height, exclusive; for a player at y=64 that is 65 up to the maximum minus one, and the
     * first solid block means covered.
     */
    private boolean isUnderOpenSky(Player player) {
        Location loc = player.getLocation();
        for (int y = loc.getBlockY() + 1; y < loc.getWorld().getMaxHeight(); y++) {
            if (loc.getWorld().getBlockAt(loc.getBlockX(), y, loc.getBlockZ()).getType().isSolid()) {
                return false;
            }
        }
        return true;
    }
}
