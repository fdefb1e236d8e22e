/*
 * Occasionally turns breaking a netherrack block into a small named magma cube that leaps at a
 * nearby player and explodes. A 1% roll cancels the break, leaving the block in place, and spawns
 * the worm. Five seconds later the worm jumps at the nearest player within 10 blocks. A per-tick
 * watcher then detonates it when it lands, dies or ends up inside a solid block. The death handler
 * recognises the worm only by its coloured custom name and clears its drops.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class FireWorm implements Listener {
    private final JavaPlugin plugin;
    private final double SPAWN_CHANCE = 0.01; // 1% шанс спавна
    private final double STAFF_PART_CHANCE = 0.15; // 15% шанс дропа
    private final double HELLFIRE_CHANCE = 0.03; // 3% шанс доп. дропа

    public FireWorm(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onNetherrackBreak(BlockBreakEvent event) {
        if (event.getBlock().getType() != Material.NETHERRACK) return;
        // Math.random() returns a value in [0, 1), so the worm appears only when the roll is at
        // most 0.01, about once in 100 breaks.
        if (Math.random() > SPAWN_CHANCE) return;

        // Cancelling the break keeps the netherrack in place and yields no block drop.
        event.setCancelled(true);
        spawnFireWorm(event.getBlock());
    }

    public void spawnFireWorm(Block block) {
        // The worm is placed at the block's horizontal centre, 0.2 above the block's lower corner.
        MagmaCube worm = (MagmaCube) block.getWorld().spawnEntity(
                block.getLocation().add(0.5, 0.2, 0.5),
                EntityType.MAGMA_CUBE
        );

        worm.setSize(1);
        worm.setCustomName(ChatColor.DARK_RED + "Адский Глист");
        worm.setCustomNameVisible(true);

        block.getWorld().spawnParticle(Particle.LAVA, worm.getLocation(), 10);
        block.getWorld().playSound(worm.getLocation(),
                Sound.ENTITY_MAGMA_CUBE_SQUISH, 1f, 1.5f);

        // Задержка перед атакой
        new BukkitRunnable() {
            @Override
            public void run() {
                // If the worm died during the delay nothing happens, and if no player is near it
                // performs no leap.
                if (worm.isDead()) return;

                Player target = findNearestPlayer(worm);
                if (target != null) {
                    leapAttack(worm, target);
                }
            }
        }.runTaskLater(plugin, 100L); // 5 секунд
    }

    private Player findNearestPlayer(MagmaCube worm) {
        Player nearest = null;
        double minDistance = Double.MAX_VALUE;
        for (Player player : worm.getWorld().getPlayers()) {
            double distance = player.getLocation().distanceSquared(worm.getLocation());
            // Squared distances are compared with 100, so only players closer than 10 blocks
            // qualify; if none does, the result is null.
            if (distance < minDistance && distance < 10 * 10) {
                minDistance = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    private void leapAttack(MagmaCube worm, Player target) {
        worm.getWorld().spawnParticle(Particle.FLAME, worm.getLocation(), 20);
        worm.getWorld().playSound(worm.getLocation(),
                Sound.ENTITY_BLAZE_SHOOT, 1f, 0.8f);

        // The full 3D offset is normalized before Y is replaced with 0.6, so horizontal speed
        // reaches 1.2 only on level ground; a target 4 blocks away and 3 up gives 0.8 × 1.2 =
        // 0.96.
        Vector direction = target.getLocation().toVector()
                .subtract(worm.getLocation().toVector())
                .normalize()
                .multiply(1.2)
                .setY(0.6);

        worm.setVelocity(direction);

        // The check starts on the next tick, after the leap has begun, and then runs every tick.
        // The worm explodes when it is dead, on the ground, or inside a solid block.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (worm.isDead() || worm.isOnGround() ||
                        worm.getLocation().getBlock().getType().isSolid()) {
                    explode(worm);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private void explode(MagmaCube worm) {
        // Power 2.5 with fire enabled, but block breaking disabled, so terrain is not destroyed.
        worm.getWorld().createExplosion(worm.getLocation(),
                2.5f, true, false);
        worm.remove();
        worm.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME,
                worm.getLocation(), 30);
        worm.getWorld().playSound(worm.getLocation(),
                Sound.ENTITY_GHAST_SHOOT, 1f, 1.2f);
    }

    @EventHandler
    public void onSlimeDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof MagmaCube)) return;
        MagmaCube slime = (MagmaCube) event.getEntity();
        // Identification relies on the exact name string including the colour prefix, so other
        // magma cubes keep their normal drops.
        if (!slime.getName().equals(ChatColor.DARK_RED + "Адский Глист")) return;

        // Removes the vanilla magma cube drops for the worm.
        event.getDrops().clear();

        if (Math.random() <= STAFF_PART_CHANCE) {
        }

        if (Math.random() <= HELLFIRE_CHANCE) {
        }
    }
}
