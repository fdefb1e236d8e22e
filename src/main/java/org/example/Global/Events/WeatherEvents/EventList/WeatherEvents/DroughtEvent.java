/*
 * Runs a 30-minute drought. start() broadcasts an announcement, sets the clear-weather duration in
 * every world and schedules four repeating tasks on the plugin, each looping over online players
 * or all worlds. One task turns dirt near players into sand, one calls a delayed solar beam down
 * on players under open sky, one spawns smoke around players, and one replaces plain zombies with
 * husks. end() clears the active flag and cancels the four tasks stored in the fields, so start()
 * has to have run for them to exist.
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
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;

public class DroughtEvent implements GameEvent {
    private final Plugin plugin;
    private BukkitRunnable sandTask;
    private BukkitRunnable particleTask;
    private BukkitRunnable zombieTask;
    private BukkitRunnable beamTask;


    /**
     * Set by start() and cleared by end(); only isActive() reads it.
     */
    private boolean active = false;

    public DroughtEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void start() {
        Bukkit.broadcastMessage(ChatColor.RED + "Засуха начинается!");
        Bukkit.broadcastMessage(ChatColor.RED + "Вам жарко, где бы вы ни были!");
        active = true;
        for (World world : Bukkit.getWorlds()){
            // 36000 ticks is 30 minutes at 20 ticks per second, the same span that getDuration()
            // returns.
            world.setClearWeatherDuration(36000);
        }
        sandTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    sandNerbyDirt(player.getLocation());
                }
            }
        };
        // A period of 2 * 1200 = 2400 ticks means each online player's surroundings lose a few
        // dirt blocks every 2 minutes, starting immediately.
        sandTask.runTaskTimer(plugin, 0L, 2L * 1200);

        // Only players with no solid block anywhere above them are targeted. The check runs at
        // tick 0 and then every 5 * 60 * 20 = 6000 ticks, which is once per 5 minutes.
        beamTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (isUnderOpenSky(player)) {
                        solarBeamWithWarning(player.getLocation());
                    }
                }
            }
        };
        beamTask.runTaskTimer(plugin, 0L, 5*60*20);


        // Every 40 ticks, puts 10 smoke particles at a random point 10 to 20 blocks from each
        // online player.
        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    Location loc = getRandomNearbyLocation(player.getLocation(), 10, 20);
                    loc.getWorld().spawnParticle(Particle.SMOKE, loc, 10, 0.2, 0.2, 0.2, 0.0);
                }
            }
        };
        particleTask.runTaskTimer(plugin, 0L, 2L * 20);

        // Every 100 ticks (5 seconds), each matching zombie in every world is removed and a
        // freshly spawned husk takes its place at the same location.
        zombieTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (World world : Bukkit.getWorlds()) {
                    Collection<Zombie> zombies = world.getEntitiesByClass(Zombie.class);
                    for (Zombie z : zombies){
                        // Husks are Zombies too; only plain zombies get replaced
                        if (z.getType() != EntityType.ZOMBIE) continue;
                        Location loc = z.getLocation();
                        z.remove();
                        world.spawnEntity(loc, EntityType.HUSK);
                    }
                }
            }
        };
        zombieTask.runTaskTimer(plugin, 0L, 5L * 20);
    }

    @Override
    public void end() {
        Bukkit.broadcastMessage(ChatColor.RED + "Засуха закончилась.");
        active = false;

        // The null checks let end() run without throwing even if start() never created the tasks.
        if (sandTask != null) sandTask.cancel();
        if (particleTask != null) particleTask.cancel();
        if (zombieTask != null) zombieTask.cancel();
        if (beamTask != null) beamTask.cancel();
    }

    @Override
    public EventType getType() {
        return EventType.DROUGHT;
    }

    @Override
    public Duration getDuration() {
        return Duration.ofMinutes(30);
    }

    /**
     * Scans an 11 by 5 by 11 box (605 blocks) around the player's block, covering x and z within 5
     * and y within 2, and collects the dirt and grass blocks. The list is shuffled and the first 2
     * or 3 entries become sand. If only one block is found, Math.min stops the loop after that
     * one. An empty list returns before the shuffle.
     */
    private void sandNerbyDirt(Location center) {
        World world = center.getWorld();
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();

        int radius = 5;
        List<Block> dirtBlocks = new ArrayList<>();

        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int y = cy - 2; y <= cy + 2; y++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType() == Material.DIRT || block.getType() == Material.GRASS_BLOCK) {
                        dirtBlocks.add(block);
                    }
                }
            }
        }

        if (dirtBlocks.isEmpty()) return;

        Collections.shuffle(dirtBlocks);

        int sandCount = 2 + new Random().nextInt(2); // 2–3 блока
        for (int i = 0; i < Math.min(sandCount, dirtBlocks.size()); i++) {
            dirtBlocks.get(i).setType(Material.SAND);
        }
    }
    /**
     * The radius is uniform in [minRadius, maxRadius), and the angle covers a full circle. For
     * example, with 10 and 20, Math.random() = 0.25 gives a radius of 12.5. The Y value is
     * replaced rather than offset by add(), and center is cloned first.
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

    /**
     * Warns every player within 3 blocks with a chat line and a low-pitched bell, then puffs smoke
     * one block above center. The strike comes 60 ticks (3 seconds) later at the captured center,
     * not at wherever the player has moved.
     */
    private void solarBeamWithWarning(Location center) {
        World world = center.getWorld();
        int radius = 3;

        Collection<Player> nearbyPlayers = world.getNearbyPlayers(center, radius);
        for (Player p : nearbyPlayers) {
            p.sendMessage(ChatColor.RED + "Жар собирается вокруг вас...");
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1f, 0.5f);
        }

        world.spawnParticle(Particle.LARGE_SMOKE, center.clone().add(0, 1, 0), 40, 0.5, 0.5, 0.5, 0);

        new BukkitRunnable() {
            @Override
            public void run() {
                // Going from 8 blocks above center down to center in 0.5-block steps gives 17
                // flame points.
                for (double y = center.getY() + 8; y >= center.getY(); y -= 0.5) {
                    Location particleLoc = center.clone();
                    particleLoc.setY(y);
                    world.spawnParticle(Particle.FLAME, particleLoc, 10, 0.1, 0.1, 0.1, 0.0);
                }

                Location loc = center.clone();
                Material type = loc.getBlock().getType();
                // Only grass, dirt or stone at the exact block of center becomes lava; any other
                // block is left as it is.
                if (type == Material.GRASS_BLOCK || type == Material.DIRT || type == Material.STONE) {
                    loc.getBlock().setType(Material.LAVA);
                }

                // Entities are gathered when the strike happens, so anything still within 3 blocks
                // takes 8 damage and 60 ticks of fire, and anything that has left the area takes
                // none.
                Collection<LivingEntity> nearbyEntities = world.getNearbyLivingEntities(center, radius);
                for (LivingEntity entity : nearbyEntities) {
                    entity.damage(8.0);
                    entity.setFireTicks(60);
                }

                world.playSound(center, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.0f);
            }
        }.runTaskLater(plugin, 60L);
    }
    /**
     * Walks up from the block above the player to just below the world's max height. The first
     * solid block counts as cover and returns false; non-solid blocks are ignored.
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
