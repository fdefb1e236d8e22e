/*
 * Replaces some swamp frog spawns with a custom zombie that summons wolves, raises a leaf ring
 * when its health gets low and drops its own loot. The three event handlers find the shaman only
 * by its exact coloured custom name, so that string is the state they share. The spawn routine
 * also starts a repeating task per shaman that runs until the shaman is dead.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Biome;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Usable.Other.Hearts.HeartsMiniBoss;

public class NatureShaman implements Listener {

    private final JavaPlugin plugin;
    private final double SPAWN_CHANCE = 0.3;
    private final double HEART_CHANCE = 0.3;
    private final double STAFF_PART_CHANCE = 0.25;
    private final double NATURE_ELEMENT_CHANCE = 0.15;

    public NatureShaman(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntitySpawn(CreatureSpawnEvent event) {
        if (event.getEntityType() != EntityType.FROG) {
            return;
        }

        // World time runs from 0 to 24000 ticks, so the frog is replaced only while the time is at
        // most 13000.
        if (event.getLocation().getWorld().getTime() > 13000) {
            return; //ночь
        }

        if (event.getLocation().getBlock().getBiome() != Biome.SWAMP) {
            return; //биоме болоты
        }

        // Math.random() returns a value in [0, 1), so the replacement goes ahead about 30% of the
        // time.
        if (Math.random() > SPAWN_CHANCE) {
            return; //вероятность
        }

        // The frog spawn is cancelled so that the zombie takes its place at the same location.
        event.setCancelled(true);
        spawnForestShaman(event.getLocation());
    }

    private void spawnForestShaman(Location loc) {
        Zombie shaman = (Zombie) loc.getWorld().spawnEntity(loc, EntityType.ZOMBIE);
        // Another listener (the werewolf) may have cancelled the zombie's spawn.
        if (!shaman.isValid()) return;
        // This exact string is compared in onShamanDamage and onShamanDeath, so a change here must
        // be made in all three places.
        shaman.setCustomName(ChatColor.DARK_GREEN + "Лесной Шаман");
        shaman.setCustomNameVisible(true);

        shaman.getEquipment().setItemInMainHand(new ItemStack(Material.BAMBOO));
        shaman.getEquipment().setHelmet(new ItemStack(Material.LEATHER_HELMET));

        // Integer.MAX_VALUE ticks makes the effects last indefinitely; amplifier 0 is level I, and
        // the two false flags mark them as not ambient and hide their particles.
        shaman.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, Integer.MAX_VALUE, 0, false, false));
        shaman.addPotionEffect(new PotionEffect(PotionEffectType.POISON, Integer.MAX_VALUE, 0, false, false));
        shaman.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));

        // The base maximum is raised before setHealth, because Bukkit rejects a health value above
        // the current maximum.
        shaman.getAttribute(Attribute.MAX_HEALTH).setBaseValue(80);
        shaman.setHealth(80);
        shaman.getAttribute(Attribute.MOVEMENT_SPEED).setBaseValue(0.18);

        // The first run comes after 300 ticks and then repeats every 300 ticks (15 s at 20 ticks
        // per second), with a 50% chance of a pack each time; cancel() stops the task once the
        // shaman is dead.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (shaman.isDead()) {
                    cancel();
                    return;
                }

                if (Math.random() <= 0.5) {
                    summonWolfPack(shaman);
                }

            }
        }.runTaskTimer(plugin, 300L, 300L);
    }

    private void summonWolfPack(Entity shaman) {
        shaman.getWorld().playSound(shaman.getLocation(),
                Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 0.8f);

        // Three wolves spawn at the shaman's height, offset on x and z by Math.random()*3-1.5, a
        // value in [-1.5, 1.5); for example, 0.9 gives 1.2.
        for (int i = 0; i < 3; i++) {
            Wolf wolf = (Wolf) shaman.getWorld().spawnEntity(
                    shaman.getLocation().add(Math.random() * 3 - 1.5, 0, Math.random() * 3 - 1.5),
                    EntityType.WOLF);
            wolf.setAngry(true);
            // Amplifier 1 means Speed II, and it lasts 600 ticks (30 s).
            wolf.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1, false, false));
        }
    }

    @EventHandler
    public void onShamanDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Zombie)) return;

        Zombie shaman = (Zombie) event.getEntity();
        if (!shaman.getName().equals(ChatColor.DARK_GREEN + "Лесной Шаман")) return;

        // The check uses health after this hit: at 30 health, a final damage of 12 leaves 18,
        // which is at most 20, so a ring is built; every further hit in that range builds another
        // one.
        if (shaman.getHealth() - event.getFinalDamage() <= 20) {
            createLeafBarrier(shaman);
        }
    }

    private void createLeafBarrier(Zombie shaman) {
        shaman.getWorld().playSound(shaman.getLocation(),
                Sound.BLOCK_GRASS_PLACE, 1.5f, 0.7f);

        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // Of the 5×5 square around the shaman, only the 16 border cells are kept, which
                // leaves the inner 3×3 open.
                if (Math.abs(x) == 2 || Math.abs(z) == 2) {
                    Location loc = shaman.getLocation().add(x, 0, z);
                    // Emptiness is recorded before the falling block spawns, so that the delayed
                    // cleanup only clears spots that held nothing beforehand.
                    boolean wasEmpty = loc.getBlock().isEmpty();
                    FallingBlock leaf = shaman.getWorld().spawnFallingBlock(loc,
                            Material.OAK_LEAVES.createBlockData());
                    leaf.setDropItem(false);
                    leaf.setHurtEntities(false);
                    // Without gravity the leaf stays at the shaman's feet level instead of
                    // falling; it drops no item and hurts nothing.
                    leaf.setGravity(false);

                    // After 160 ticks (8 s) the falling block is removed, and the block at its
                    // spawn spot is set to air only if it was empty and now holds leaves.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            leaf.remove();
                            if (wasEmpty && loc.getBlock().getType() == Material.OAK_LEAVES) {
                                loc.getBlock().setType(Material.AIR);
                            }
                        }
                    }.runTaskLater(plugin, 160L);
                }
            }
        }
    }

    @EventHandler
    public void onShamanDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof Zombie)) return;

        Zombie shaman = (Zombie) event.getEntity();
        if (!shaman.getName().equals(ChatColor.DARK_GREEN + "Лесной Шаман")) return;

        // Vanilla drops are cleared, so the heart rolled below is the only possible item.
        event.getDrops().clear();

        if (Math.random() <= HEART_CHANCE) {
            ItemStack heart = HeartsMiniBoss.createEntHeart();
            event.getDrops().add(heart);
        }


    }
}
