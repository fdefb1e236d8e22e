/*
 * Runs a timed night event in which monsters in every world are buffed while online players are
 * randomly debuffed and surrounded by soul particles. start() broadcasts an announcement, sets the
 * active flag and schedules two repeating tasks on the plugin. end() strips the monster buffs,
 * grants each online player the "first_event" advancement and cancels the tasks. The tasks are
 * kept in fields only so that end() can cancel them, so start() has to run first for end() to stop
 * anything.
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

public class BloodyMoonEvent implements GameEvent {
    private final Plugin plugin;
    /**
     * Set to true by start() and to false by end(), and read only through isActive().
     */
    private boolean active = false;
    private BukkitRunnable effectTask;
    private BukkitRunnable particleTask;

    public BloodyMoonEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void start() {
        Bukkit.broadcastMessage(ChatColor.DARK_RED + "Кровавая луна начинается!");
        Bukkit.broadcastMessage(ChatColor.DARK_RED + "Монстры напитаны желанием вас убить!");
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
        // A delay of 0 runs the first pass immediately, and a period of 20 * 20 = 400 ticks is 20
        // seconds at 20 ticks per second.
        effectTask.runTaskTimer(plugin, 0L, 20L * 20);

        // Every 40 ticks (2 seconds), spawns 10 soul particles at a random point 2 to 5 blocks
        // from each online player.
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
        Bukkit.broadcastMessage(ChatColor.DARK_RED + "Кровавая луна закончилась.");
        active = false;

        // Strength and speed are removed from monsters only; players keep their own effects.
        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                if (!(entity instanceof Monster)) continue;
                entity.removePotionEffect(PotionEffectType.STRENGTH);
                entity.removePotionEffect(PotionEffectType.SPEED);
            }
        }
        // Only players who are online when the event ends receive the advancement.
        for (Player player : Bukkit.getOnlinePlayers()) {
            Main.getInstance().getAdvancementManager().grantAdvancement(player, "first_event");
        }

        // The null checks keep end() from throwing if start() never ran and the tasks were never
        // created.
        if (effectTask != null) effectTask.cancel();
        if (particleTask != null) particleTask.cancel();
    }

    @Override
    public EventType getType() {
        return EventType.BLOODY_MOON;
    }

    @Override
    public Duration getDuration() {
        return Duration.ofMinutes(8);
    }
    /**
     * Picks a point on a ring around center, with a radius uniform in [minRadius, maxRadius) and
     * an angle uniform over a full turn. For example, with 2 and 5, Math.random() = 0.5 gives a
     * radius of 3.5, and an angle of 0 gives dx = 3.5 and dz = 0. Cloning center leaves the
     * caller's Location unchanged.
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
