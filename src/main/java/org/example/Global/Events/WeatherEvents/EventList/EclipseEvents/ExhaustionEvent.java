/*
 * Runs a server-wide eclipse effect that drains sanity and shows angry-villager particles around
 * players. start() announces it, sets the active flag and schedules two repeating tasks kept in
 * fields. end() announces the finish, clears the flag, strips slowness and weakness from living
 * entities in all worlds, grants the "first_event" advancement to each online player and cancels
 * both tasks.
 */
package org.example.Global.Events.WeatherEvents.EventList.EclipseEvents;

import java.time.Duration;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;
import org.example.Main;

public class ExhaustionEvent implements GameEvent {
    Random random = new Random();

    private final Plugin plugin;
    private BukkitRunnable effectTask;
    private BukkitRunnable particleTask;

    private boolean active = false;

    public ExhaustionEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void start() {
        Bukkit.broadcastMessage(ChatColor.RED + "Вы ощущаете истощение!");
        Bukkit.broadcastMessage(ChatColor.RED + "Ваша голова болит сильнее обычного, а Затмение обжигает.");

        active = true;

        // Every 400 ticks (20 seconds at the normal 20 ticks per second), each online player has
        // about a 10% chance to lose 5 sanity, so a five-minute run gives each player roughly 15
        // rolls.
        effectTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (random.nextDouble() <= 0.10) Main.getInstance().getSanitySystem().addSanity(player, (-5));
                }
            }
        };

        effectTask.runTaskTimer(plugin, 0L, 400);

        // Every 40 ticks each online player gets a burst of 10 particles 2 to 5 blocks away,
        // scattered 0.2 blocks on each axis.
        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Location loc = getRandomNearbyLocation(player.getLocation(), 2, 5);
                    loc.getWorld().spawnParticle(Particle.ANGRY_VILLAGER, loc, 10, 0.2, 0.2, 0.2, 0);
                }
            }
        };
        particleTask.runTaskTimer(plugin, 0L, 40L);
    }

    @Override
    public void end() {
        Bukkit.broadcastMessage(ChatColor.RED + "Истощение прекратилось.");

        active = false;

        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                entity.removePotionEffect(PotionEffectType.SLOWNESS);
                entity.removePotionEffect(PotionEffectType.WEAKNESS);
            }
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_event");
        }

        // The null checks let end() run even if start() never created the tasks.
        if (effectTask != null) effectTask.cancel();
        if (particleTask != null) particleTask.cancel();
    }

    @Override
    public EventType getType() {
        return EventType.EXHAUSTION;
    }

    @Override
    public Duration getDuration() {
        return Duration.ofMinutes(5);
    }

    /**
     * Picks a uniform radius in [minRadius, maxRadius) and a uniform angle, so radius 3 with angle
     * π/2 lands about 3 blocks along +Z. The height is moved by less than one block up or down.
     * The centre is cloned so the player's own Location is not shifted.
     */
    private Location getRandomNearbyLocation(Location center, int minRadius, int maxRadius) {
        double radius = minRadius + (Math.random() * (maxRadius - minRadius));
        double angle = Math.random() * 2 * Math.PI;

        double dx = Math.cos(angle) * radius;
        double dz = Math.sin(angle) * radius;

        Location loc = center.clone().add(dx, 0, dz);
        loc.setY(center.getY() + (Math.random() * 2 - 1));

        return loc;
    }
}
