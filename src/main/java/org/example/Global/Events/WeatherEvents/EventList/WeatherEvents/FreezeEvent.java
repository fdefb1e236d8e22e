/*
 * Runs a 30-minute freeze. start() announces the event, sets every world to rain without thunder
 * and schedules three repeating tasks: one freezes water near online players, one spawns
 * snowflakes around them, and one swaps skeletons for strays. end() stops the rain, removes
 * Slowness from every living entity in every world, players included, and cancels the three tasks
 * kept in the fields.
 */
package org.example.Global.Events.WeatherEvents.EventList.WeatherEvents;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;

public class FreezeEvent implements GameEvent {
    private final Plugin plugin;
    private BukkitRunnable iceTask;
    private BukkitRunnable particleTask;
    private BukkitRunnable skeletonTask;

    /**
     * Written by start() and end(), and read only via isActive().
     */
    private boolean active = false;

    public FreezeEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive() {
        return active;
    }
    @Override
    public void start() {
        Bukkit.broadcastMessage(ChatColor.AQUA + "Заморозки начинаются!");
        Bukkit.broadcastMessage(ChatColor.AQUA + "Вам холодно, где бы вы ни были!");
        active = true;

            for (World world : Bukkit.getWorlds()){
                // setStorm(true) starts precipitation, and setThundering(false) keeps it from
                // becoming a thunderstorm.
                world.setStorm(true);
                world.setThundering(false);
            }
        iceTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    freezeNearbyWater(player.getLocation());
                }
            }
        };
        // 10 * 20 = 200 ticks, so a few water blocks near each player freeze every 10 seconds,
        // starting at once.
        iceTask.runTaskTimer(plugin, 0L, 10L * 20);

        // Every 40 ticks, 10 snowflake particles appear 10 to 20 blocks from each online player.
        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Location loc = getRandomNearbyLocation(player.getLocation(), 10, 20);
                    loc.getWorld().spawnParticle(Particle.SNOWFLAKE , loc, 10, 0.2, 0.2, 0.2, 0.0);
                }
            }
        };
        particleTask.runTaskTimer(plugin, 0L, 2L * 20);

        // Every 100 ticks, each entity returned for Skeleton.class in each world is removed and a
        // stray is spawned at its location.
        skeletonTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (World world : Bukkit.getWorlds()) {
                    Collection<Skeleton> skeletons = world.getEntitiesByClass(Skeleton.class);
                    for (Skeleton skeleton : skeletons){
                        Location loc = skeleton.getLocation();
                        skeleton.remove();
                        world.spawnEntity(loc, EntityType.STRAY);
                    }
                }
            }
        };
        skeletonTask.runTaskTimer(plugin, 0L, 5L * 20);
    }

    @Override
    public void end() {
        Bukkit.broadcastMessage(ChatColor.AQUA +  "Заморозки закончились.");
        active = false;
        for (World world : Bukkit.getWorlds()){
            world.setStorm(false);
            // Slowness is stripped from every living entity, whatever its source, so Slowness from
            // anything else also ends here.
            for (LivingEntity entity : world.getLivingEntities()) {

                entity.removePotionEffect(PotionEffectType.SLOWNESS);
            }
        }

        // The guards let end() run before start() without a null pointer failure.
        if (iceTask != null) iceTask.cancel();
        if (particleTask != null) particleTask.cancel();
        if (skeletonTask != null) skeletonTask.cancel();

    }

    @Override
    public EventType getType() {
        return EventType.FREEZE;
    }

    @Override
    public Duration getDuration() {
        return Duration.ofMinutes(30);
    }

    /**
     * Scans x and z within 5 and y within 2 of the player's block (605 blocks) and collects the
     * water blocks. It shuffles them and turns 2 or 3 of them into ice. For example, with 7 water
     * blocks and freezeCount 3, three random ones freeze. With none, it returns early.
     */
    private void freezeNearbyWater(Location center) {
        World world = center.getWorld();
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();

        int radius = 5;
        List<Block> waterBlocks = new ArrayList<>();

        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int y = cy - 2; y <= cy + 2; y++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType() == Material.WATER) {
                        waterBlocks.add(block);
                    }
                }
            }
        }

        if (waterBlocks.isEmpty()) return;

        Collections.shuffle(waterBlocks);

        int freezeCount = 2 + new Random().nextInt(2); // 2–3 блока
        for (int i = 0; i < Math.min(freezeCount, waterBlocks.size()); i++) {
            waterBlocks.get(i).setType(Material.ICE);
        }
    }
    /**
     * For example, with 10 and 20, Math.random() = 0.8 gives a radius of 18. The angle is uniform
     * over 2π, the Y value is rebased on center, and center is cloned so the player's Location is
     * unchanged.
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
