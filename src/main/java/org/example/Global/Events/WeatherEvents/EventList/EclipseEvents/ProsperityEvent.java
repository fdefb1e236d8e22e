/*
 * Runs a server-wide eclipse effect that restores sanity, hampers monsters and shows glow
 * particles around players. start() announces it, sets the active flag and schedules an effect
 * task and a particle task. end() announces the finish, clears the flag, removes the monster
 * effects, grants the "first_event" advancement to each online player and cancels both tasks.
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
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;
import org.example.Main;

public class ProsperityEvent implements GameEvent {
    Random random = new Random();

    private final Plugin plugin;
    private BukkitRunnable effectTask;
    private BukkitRunnable particleTask;

    private boolean active = false;

    public ProsperityEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void start() {
        Bukkit.broadcastMessage(ChatColor.AQUA + "Вы ощущаете процветание!");
        Bukkit.broadcastMessage(ChatColor.AQUA + "Ваша голова перестаёт болеть, а Затмение больше не жгёт.");

        active = true;

        effectTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (random.nextDouble() <= 0.10) Main.getInstance().getSanitySystem().addSanity(player, 5);
                }

                for (World world : Bukkit.getWorlds()) {
                    for (LivingEntity entity : world.getLivingEntities()) {
                        if (!(entity instanceof Monster)) continue;
                        // A duration of Integer.MAX_VALUE ticks keeps the effects until they are
                        // removed, which is why end() must strip them. Reapplying them on every
                        // run catches monsters that spawned since the last run, within 20 seconds.
                        entity.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, Integer.MAX_VALUE, 0));
                        entity.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, Integer.MAX_VALUE, 0));
                    }
                }
            }
        };

        effectTask.runTaskTimer(plugin, 0L, 400);

        // Every 40 ticks each online player gets 10 glow particles at a random point 2 to 5 blocks
        // away.
        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Location loc = getRandomNearbyLocation(player.getLocation(), 2, 5);
                    loc.getWorld().spawnParticle(Particle.GLOW, loc, 10, 0.2, 0.2, 0.2, 0);
                }
            }
        };
        particleTask.runTaskTimer(plugin, 0L, 40L);
    }

    @Override
    public void end() {
        Bukkit.broadcastMessage(ChatColor.AQUA + "Процветание прекратилось.");

        active = false;

        // Removed from monsters only, as only they were given these effects; players keep their own.
        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                if (!(entity instanceof Monster)) continue;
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
        return EventType.PROSPERITY;
    }

    @Override
    public Duration getDuration() {
        return Duration.ofMinutes(5);
    }

    /**
     * Uses a uniform radius in [minRadius, maxRadius) and a uniform angle, so radius 4 with angle
     * π gives dx ≈ −4 and dz ≈ 0. Y is moved by less than one block, and the centre is cloned so
     * the player's Location stays put.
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
