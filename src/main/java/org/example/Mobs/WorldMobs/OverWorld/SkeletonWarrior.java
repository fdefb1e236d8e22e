/*
 * Turns about one in twenty skeleton spawns into a sword-wielding warrior that dashes at its
 * target and debuffs players it reaches. A static flag set around the replacement spawn stops the
 * new skeleton's spawn event from being rolled and replaced again. Each warrior has a 100-tick
 * task that may start a dash; a per-tick task then follows that dash for up to one second. The
 * death handler finds warriors by their coloured name to grant experience, an advancement and a
 * possible book.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.example.Enchantments.LightingArrows;
import org.example.Main;

public class SkeletonWarrior implements Listener {

    private final JavaPlugin plugin;
    private final Random random = new Random();
    /**
     * Static, so it is shared by all instances; it is true only during the spawnEntity call in
     * spawnSkeletonWarrior, and onSkeletonSpawn ignores skeletons spawned while it is set.
     */
    private static boolean spawningWarrior = false;

    public SkeletonWarrior(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onSkeletonSpawn(EntitySpawnEvent event) {
        if (event.getEntityType() != EntityType.SKELETON || spawningWarrior) {
            return;
        }

        double warriorSpawnChance = 0.05; // 5%

        // The roll passes only when it is at most 0.05, which is about 5% of skeleton spawns.
        if (random.nextDouble() > warriorSpawnChance) {
            return;
        }

        event.setCancelled(true);
        spawnSkeletonWarrior(event.getLocation());
    }

    public void spawnSkeletonWarrior(Location loc) {
        Skeleton skeleton;
        spawningWarrior = true;
        try {
            skeleton = (Skeleton) loc.getWorld().spawnEntity(loc, EntityType.SKELETON);
        } finally {
            // Resetting in finally keeps the flag from staying true if the spawn throws, which
            // would otherwise block every later replacement.
            spawningWarrior = false;
        }
        skeleton.setCustomName(ChatColor.DARK_PURPLE + "Скелет-Воин");
        skeleton.setCustomNameVisible(true);

        skeleton.getAttribute(Attribute.MAX_HEALTH).setBaseValue(60);
        skeleton.setHealth(60);
        skeleton.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(8);

        skeleton.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, Integer.MAX_VALUE, 0, false, false));

        // Clearing the equipment removes the default bow, so the warrior holds only the iron
        // sword.
        skeleton.getEquipment().clear();
        skeleton.getEquipment().setItemInMainHand(new ItemStack(Material.IRON_SWORD));

        skeleton.setCanPickupItems(false);

        // The first run comes after 100 ticks and then repeats every 100 ticks (5 s); a dash
        // starts with 30% chance while any target is set.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (skeleton.isDead()) {
                    cancel();
                    return;
                }

                if (skeleton.getTarget() != null && Math.random() <= 0.3) {
                    dashAttack(skeleton);
                }

            }
        }.runTaskTimer(plugin, 100L, 100L);
    }

    private void dashAttack(Skeleton skeleton) {
        // Only player targets are dashed at; other targets leave the skeleton unchanged.
        if (!(skeleton.getTarget() instanceof Player)) return;
        Player target = (Player) skeleton.getTarget();

        Location startLocation = skeleton.getLocation().clone();

        // The unit vector from skeleton to player is scaled by 1.5 and given an upward y of 0.2.
        // For example, a player 3 blocks east and 4 north gives (0.6, 0, 0.8), which becomes (0.9,
        // 0.2, 1.2).
        Vector direction = target.getLocation().subtract(skeleton.getLocation()).toVector().normalize();
        skeleton.setVelocity(direction.multiply(1.5).setY(0.2));

        skeleton.getWorld().playSound(skeleton.getLocation(), Sound.ITEM_MACE_SMASH_GROUND, 1.0f, 0.8f);
        skeleton.getWorld().spawnParticle(Particle.POOF, skeleton.getLocation(), 20, 0.5, 0.5, 0.5);

        // Checked every tick for at most 20 ticks: coming within 2 blocks of the player applies
        // the debuff once, and moving more than 10 blocks from the dash start ends the check
        // early.
        new BukkitRunnable() {
            private int ticks = 0;
            private final int maxTicks = 20;
            private final double attackRange = 2.0;

            @Override
            public void run() {
                if (skeleton.getLocation().distance(target.getLocation()) <= attackRange) {
                    applyBleedingEffect(target);
                    cancel();
                    return;
                }

                if (skeleton.getLocation().distance(startLocation) > 10) {
                    cancel();
                    return;
                }

                ticks++;
                if (ticks >= maxTicks) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void applyBleedingEffect(Player target) {
        target.sendMessage(ChatColor.DARK_RED + "Скелет-воин оглушил вас!");

        // Amplifier 5 is level VI of slowness and weakness for 100 ticks (5 s), with particles
        // shown.
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 5, false, true));
        target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 5, false, true));

        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 0.8f);
        target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR,
                target.getLocation().add(0, 1, 0),
                10, 0.3, 0.5, 0.3, 0);
    }


    @EventHandler
    public void onSkeletonWarriorDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Skeleton)) return;

        Skeleton skeleton = (Skeleton) event.getEntity();
        if (!skeleton.getName().equals(ChatColor.DARK_PURPLE + "Скелет-Воин")) return;

        Player killer = skeleton.getKiller();
        if (killer != null) {
            ItemStack handItem = killer.getInventory().getItemInMainHand();
            // The advancement is granted only when the player's main hand is empty, meaning a
            // bare-fisted kill.
            if (handItem == null || handItem.getType() == Material.AIR) {
                Main.getInstance().getAdvancementManager().grantAdvancement(killer, "warrior_fist");
            }
        }

        // Experience is 20 plus 0–9, so 20 to 29.
        event.setDroppedExp(20 + random.nextInt(10));

        // About a 20% chance adds the book created with argument 1 to the drops.
        if (random.nextDouble() < 0.2) {
            LightingArrows lightingArrows = new LightingArrows(Main.getInstance());
            ItemStack book = lightingArrows.createHunterMarkBook(1);
            event.getDrops().add(book);
        }

    }
}
