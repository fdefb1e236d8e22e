/*
 * Runs a timed darkness event in which monsters in every world gain speed and strength while
 * online players randomly suffer Darkness and Slowness and see soul particles around them. start()
 * announces the event, raises the active flag and schedules two repeating tasks on the plugin.
 * end() takes the buffs off monsters, grants the "first_event" advancement to everyone online and
 * cancels both tasks. Both tasks live in fields so that end() can reach them, which requires
 * start() to have run first.
 */
package org.example.Global.Events.WeatherEvents.EventList.NightEvents;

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

public class DarknessEvent implements GameEvent {
    private final Plugin plugin;
    private BukkitRunnable effectTask;
    private BukkitRunnable particleTask;
    /**
     * Flipped by start() and end(), and exposed only through isActive().
     */
    private boolean active = false;

    public DarknessEvent(Plugin plugin) {
        this.plugin = plugin;
    }


    public boolean isActive() {
        return active;
    }

    @Override
    public void start() {
        Bukkit.broadcastMessage(ChatColor.DARK_PURPLE + "Непросветная тьма началась!");
        Bukkit.broadcastMessage(ChatColor.DARK_PURPLE + "Монстры выбираются из своих укрытий, а темнота вас душит.");
        active = true;

        effectTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (new Random().nextBoolean()) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 100, 0));
                    }
                    if (new Random().nextInt(3) == 0) {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 0));
                    }
                }
                for (World world : Bukkit.getWorlds()) {
                    for (LivingEntity entity : world.getLivingEntities()) {
                        if (!(entity instanceof Monster)){
                            continue;
                        }else{
                            entity.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 0));
                            entity.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, Integer.MAX_VALUE, 0));
                        }
                    }
                }
            }
        };
        // The first pass runs at tick 0, and later passes run every 400 ticks.
        effectTask.runTaskTimer(plugin, 0L, 20L * 20); // каждые 20 сек

        // Every 40 ticks, places 10 soul particles with a 0.2 spread at a random spot 2 to 5
        // blocks from each player.
        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Location loc = getRandomNearbyLocation(player.getLocation(), 2, 5);
                    loc.getWorld().spawnParticle(Particle.SOUL, loc, 10, 0.2, 0.2, 0.2, 0.0);
                }
            }
        };
        particleTask.runTaskTimer(plugin, 0L, 2L * 20);
    }

    @Override
    public void end() {
        Bukkit.broadcastMessage(ChatColor.DARK_PURPLE + "Тьма рассеялась.");
        active = false;

        // Removes strength and speed from monsters only; players keep their own effects.
        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                if (!(entity instanceof Monster)) continue;
                entity.removePotionEffect(PotionEffectType.STRENGTH);
                entity.removePotionEffect(PotionEffectType.SPEED);
            }
        }
        // The advancement goes to every player online at the moment end() runs, so players who
        // logged off are skipped.
        for (Player player : Bukkit.getOnlinePlayers()) {
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_event");
        }

        // Without these guards, calling end() before start() would throw on the null task fields.
        if (effectTask != null) effectTask.cancel();
        if (particleTask != null) particleTask.cancel();
    }

    @Override
    public EventType getType() {
        return EventType.DARKNESS;
    }

    @Override
    public Duration getDuration() {
        return Duration.ofMinutes(8);
    }

    /**
     * The radius falls in [minRadius, maxRadius) and the angle anywhere on a circle. For example,
     * minRadius 2, maxRadius 5 and Math.random() = 0.2 give a radius of 2.6, and an angle of π/2
     * puts the point 2.6 blocks along z. The height is re-randomised relative to center, and
     * center itself is cloned, not modified.
     */
    private Location getRandomNearbyLocation(Location center, int minRadius, int maxRadius) {
        double radius = minRadius + Math.random() * (maxRadius - minRadius);
        double angle = Math.random() * 2 * Math.PI;

        double dx = Math.cos(angle) * radius;
        double dz = Math.sin(angle) * radius;

        Location loc = center.clone().add(dx, 0, dz);
        loc.setY(center.getY() + Math.random() * 2 - 1); // -1 до +1 от уровня игрока
        return loc;
    }

}
