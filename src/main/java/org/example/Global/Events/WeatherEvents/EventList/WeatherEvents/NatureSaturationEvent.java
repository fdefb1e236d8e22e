/*
 * Runs a five-minute event that broadcasts two notices and shows flame particles around every
 * online player. It also sets players on fire for 60 ticks whenever a living entity damages them.
 * start() schedules a 30-second task that walks the online players and filters them by open sky.
 * It also schedules a 2-second particle task and registers a damage listener. end() clears the
 * active flag first, then cancels both tasks and unregisters the listener.
 */
package org.example.Global.Events.WeatherEvents.EventList.WeatherEvents;

import java.time.Duration;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;

public class NatureSaturationEvent implements GameEvent {

    private final Plugin plugin;
    private BukkitRunnable skyCheckTask;
    private BukkitRunnable particleTask;
    private Listener damageListener;
    /**
     * The damage listener reads this flag, so hits after end do nothing even if the listener is
     * still registered.
     */
    private boolean active = false;

    public NatureSaturationEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void start() {
        Bukkit.broadcastMessage(ChatColor.GREEN + "Странный дождь начинается!");
        Bukkit.broadcastMessage(ChatColor.GREEN + "Вашим растениям заметно лучше!");
        active = true;



        // Периодический обход игроков под открытым небом (пока без действий)
        skyCheckTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (!isUnderOpenSky(player)) continue;

                }
            }
        };
        // A delay of 0 makes the first pass run on the next tick after start.
        skyCheckTask.runTaskTimer(plugin, 0L, 600L); // каждые 30 сек

        // 🔥 Постоянные язычки пламени
        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Points fall on a ring 2–5 blocks from the player and no more than 1 block
                    // above or below them.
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
                // This is gated by active so hits are ignored once the event is no longer active.
                if (!active) return;
                // Only a player hit by a living entity is affected; projectiles and other
                // non-living damagers are ignored.
                if (event.getEntity() instanceof Player && event.getDamager() instanceof LivingEntity) {
                    Player player = (Player) event.getEntity();
                    player.setFireTicks(60); // 3 секунды горения
                }
            }
        };
        // The listener is tied to this plugin, so it also stops when the plugin is disabled.
        Bukkit.getPluginManager().registerEvents(damageListener, plugin);
    }

    @Override
    public void end() {
        Bukkit.broadcastMessage(ChatColor.GREEN + "Странный дождь закончился.");
        // Clearing the flag before unregistering means hits processed in between are already
        // ignored.
        active = false;
        if (skyCheckTask != null) skyCheckTask.cancel();
        if (particleTask != null) particleTask.cancel();
        // The field keeps its reference after this, so a second end call unregisters it again.
        if (damageListener != null) HandlerList.unregisterAll(damageListener);
    }

    @Override
    public EventType getType() {
        return EventType.NATURE_SATURATION_EVENT;
    }

    @Override
    public Duration getDuration() {
        return Duration.ofMinutes(5);
    }

    /**
     * The result is in [-10, 10), built from a new Random on each call.
     */
    private double randomOffset() {
        return -10 + new Random().nextDouble() * 20; // -10 до +10
    }

    /**
     * Example: a radius of 4 and an angle of π/2 give dx≈0 and dz=4, so the point is 4 blocks
     * along +z.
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
     * Returns false at the first solid block from the block above the player's feet up to the
     * world's maximum height, exclusive.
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
