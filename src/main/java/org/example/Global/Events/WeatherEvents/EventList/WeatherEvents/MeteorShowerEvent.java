/*
 * Runs a five-minute meteor shower in which falling fireballs are spawned above uncovered players.
 * Flame particles ring every player, and players are set on fire when any living entity damages
 * them. start() creates a repeating meteor task, a particle task and a damage listener. Each
 * fireball also gets its own short watcher task that plays smoke and an explosion sound once the
 * fireball is gone. end() clears the active flag, cancels both repeating tasks and unregisters the
 * listener. Each start assigns new tasks to the fields, and end cancels only the ones the fields
 * hold at that moment.
 */
package org.example.Global.Events.WeatherEvents.EventList.WeatherEvents;

import java.time.Duration;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;

public class MeteorShowerEvent implements GameEvent {

    private final Plugin plugin;
    private BukkitRunnable meteorTask;
    private BukkitRunnable particleTask;
    /**
     * Holds the listener only between start and end; end sets it back to null after unregistering
     * it.
     */
    private Listener damageListener;
    /**
     * Read by the damage listener so that hits arriving after end are ignored.
     */
    private boolean active = false;

    public MeteorShowerEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void start() {
        Bukkit.broadcastMessage(ChatColor.GOLD + "Метеоритный дождь начинается!");
        Bukkit.broadcastMessage(ChatColor.GOLD + "Вам понадобится бункер... Берегите головы!");
        active = true;

        // 🔥 Спавн метеоритов
        meteorTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (!isUnderOpenSky(player)) continue;

                    // Example: a player at (100, 64, 100) gets a fireball at y=84 with x and z in
                    // [90, 110).
                    Location spawnLoc = player.getLocation().clone().add(randomOffset(), 20, randomOffset());
                    Fireball fireball = (Fireball) spawnLoc.getWorld().spawnEntity(spawnLoc, EntityType.FIREBALL);

                    // Explosion power 3 with incendiary set means each impact breaks blocks and
                    // can start fires, depending on server rules.
                    fireball.setYield(3.0f);
                    fireball.setIsIncendiary(true);
                    // Setting both direction and velocity to straight down makes the fireball fall
                    // vertically instead of flying toward where it was facing.
                    fireball.setDirection(new Vector(0, -1, 0));
                    fireball.setVelocity(new Vector(0, -1, 0));
                    fireball.setCustomName("Метеорит");

                    // Polls this one fireball every 2 ticks from the first tick, then cancels
                    // itself after a single impact effect.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // A fireball that explodes is removed and reports dead, so this also
                            // catches mid-air hits and not just landings.
                            if (fireball.isDead() || fireball.isOnGround()) {
                                Location impact = fireball.getLocation();
                                impact.getWorld().spawnParticle(Particle.LARGE_SMOKE, impact, 20, 1, 1, 1, 0.05);
                                impact.getWorld().playSound(impact, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);
                                cancel();
                            }
                        }
                    }.runTaskTimer(plugin, 0, 2);
                }
            }
        };
        meteorTask.runTaskTimer(plugin, 0L, 100L); // каждые 5 сек

        // 🔥 Постоянные язычки пламени
        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Picks a point 2–5 blocks away horizontally and within 1 block of the
                    // player's height.
                    Location loc = getRandomNearbyLocation(player.getLocation(), 2, 5);
                    loc.getWorld().spawnParticle(Particle.FLAME, loc, 10, 0.2, 0.2, 0.2, 0);
                }
            }
        };
        particleTask.runTaskTimer(plugin, 0L, 40L); // каждые 2 сек

        // 🔥 Обработчик горения игрока (через любого моба)
        damageListener = new Listener() {
            @EventHandler
            public void onEntityDamage(EntityDamageByEntityEvent event) {
                if (!active) return;
                // Any living damager counts, including other players, and every such hit resets
                // the fire to 60 ticks.
                if (event.getEntity() instanceof Player && event.getDamager() instanceof LivingEntity) {
                    Player player = (Player) event.getEntity();
                    player.setFireTicks(60); // 3 секунды горения
                }
            }
        };
        Bukkit.getPluginManager().registerEvents(damageListener, plugin);
    }

    @Override
    public void end() {
        Bukkit.broadcastMessage(ChatColor.GOLD + "Метеоритный дождь закончился.");
        active = false;
        if (meteorTask != null) meteorTask.cancel();
        if (particleTask != null) particleTask.cancel();
        // Nulling the field after unregistering makes a second end call skip this block.
        if (damageListener != null) {
            HandlerList.unregisterAll(damageListener);
            damageListener = null;
        }
    }

    @Override
    public EventType getType() {
        return EventType.METEOR_SHOWER;
    }

    @Override
    public Duration getDuration() {
        return Duration.ofMinutes(5);
    }

    private double randomOffset() {
        // A new Random is created on each call; the result is in [-10, 10).
        return -10 + new Random().nextDouble() * 20; // -10 до +10
    }

    /**
     * Example: a radius of 3 and an angle of 0 give dx=3 and dz=0, so the point is 3 blocks east
     * of the center.
     */
    private Location getRandomNearbyLocation(Location center, int minRadius, int maxRadius) {
        double radius = minRadius + Math.random() * (maxRadius - minRadius); // от minRadius до maxRadius
        double angle = Math.random() * 2 * Math.PI; // случайный угол

        double dx = Math.cos(angle) * radius;
        double dz = Math.sin(angle) * radius;

        Location loc = center.clone().add(dx, 0, dz);

        // Случайная высота около уровня центра (±1 блок)
        loc.setY(center.getY() + (Math.random() * 2 - 1));

        return loc;
    }


    /**
     * Same open-sky scan as in the other events: any solid block from the head-level block up to
     * the world's maximum height means covered.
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
