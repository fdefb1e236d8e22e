/*
 * Spawns three kinds of hostile "ash" mobs and handles what happens when one dies. Each spawn
 * method creates a vanilla entity at the given location, gives it a purple custom name, raised
 * health and attack damage, permanent invisibility and glowing, and empty equipment. It then tags
 * the entity with a byte under the plugin's "ash" key. The death handler looks only for that tag:
 * tagged mobs drop 1 to 4 ash items instead of their normal loot, play a low-pitched sound, and
 * grant the killer an advancement. The handler runs only after an instance of this class is
 * registered as a Bukkit listener.
 */
package org.example.Lore.Sanity;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Vex;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Material.AshMaterial;
import org.example.Main;

public class SanityMobs implements Listener {

    /**
     * Casts the spawned entity straight to Zombie, which holds because the requested type is
     * ZOMBIE; the result is a 60-health, 8-damage mob.
     */
    public static void spawnAshZombie(Location location) {
        Zombie zombie = (Zombie) location.getWorld().spawnEntity(location, EntityType.ZOMBIE);
        zombie.setCustomName(ChatColor.DARK_PURPLE + "Эш-Зомби");
        zombie.setCustomNameVisible(true);

        // The maximum health is raised before calling setHealth, because Bukkit rejects a health
        // value above the entity's current maximum.
        zombie.getAttribute(Attribute.MAX_HEALTH).setBaseValue(60.0);
        zombie.setHealth(60.0);
        zombie.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(8.0);

        // Integer.MAX_VALUE ticks keeps the effect in place for the mob's whole life; the two
        // false flags make it non-ambient and hide its particles.
        zombie.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
                Integer.MAX_VALUE,
                1, false, false));

        zombie.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING,
                Integer.MAX_VALUE,
                1, false, false));

        // Clearing equipment and blocking pickup keeps the zombie bare-handed, so its damage comes
        // only from the attack attribute set above.
        zombie.getEquipment().clear();
        zombie.setCanPickupItems(false);

        // Marks the mob so its death drops ash
        zombie.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "ash"),
                PersistentDataType.BYTE,
                (byte) 1
        );
    }

    /**
     * Spawns a 40-health, 4-damage vex with the same invisibility, glowing and "ash" tag as the
     * zombie; its equipment is cleared, but no pickup setting is applied.
     */
    public static void spawnAshVex(Location location) {
        Vex vex = (Vex) location.getWorld().spawnEntity(location, EntityType.VEX);
        vex.setCustomName(ChatColor.DARK_PURPLE + "Эш-Векс");
        vex.setCustomNameVisible(true);

        vex.getAttribute(Attribute.MAX_HEALTH).setBaseValue(40.0);
        vex.setHealth(40.0);
        vex.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(4.0);

        vex.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
                Integer.MAX_VALUE,
                1, false, false));

        vex.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING,
                Integer.MAX_VALUE,
                1, false, false));

        vex.getEquipment().clear();

        vex.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "ash"),
                PersistentDataType.BYTE,
                (byte) 1
        );
    }

    /**
     * Spawns the toughest variant, an 80-health, 8-damage wither skeleton, set up the same way as
     * the zombie.
     */
    public static void spawnAshSkeleton(Location location) {
        WitherSkeleton skeleton = (WitherSkeleton) location.getWorld().spawnEntity(location, EntityType.WITHER_SKELETON);
        skeleton.setCustomName(ChatColor.DARK_PURPLE + "Эш-Скелет");
        skeleton.setCustomNameVisible(true);

        skeleton.getAttribute(Attribute.MAX_HEALTH).setBaseValue(80.0);
        skeleton.setHealth(80.0);
        skeleton.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(8.0);

        skeleton.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
                Integer.MAX_VALUE,
                1, false, false));

        skeleton.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING,
                Integer.MAX_VALUE,
                1, false, false));

        skeleton.getEquipment().clear();
        skeleton.setCanPickupItems(false);

        skeleton.getPersistentDataContainer().set(
                new NamespacedKey(Main.getInstance(), "ash"),
                PersistentDataType.BYTE,
                (byte) 1
        );
    }

    /**
     * Fires for every entity death, but everything it does is guarded by the "ash" tag check, so
     * deaths of other mobs and players keep their normal drops.
     */
    @EventHandler
    private void onAshDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();

        // Only the key is checked, not the byte value, and the key is built from the same plugin
        // instance and "ash" string as in the spawn methods; changing either side would stop ash
        // mobs from being recognised.
        if (entity.getPersistentDataContainer().has(
                new NamespacedKey(Main.getInstance(), "ash"),
                PersistentDataType.BYTE)) {

            // Removes the vanilla loot, so the ash stack added below is the only drop.
            e.getDrops().clear();

            ItemStack ash = AshMaterial.createAsh();

            Random random = new Random();
            int min = 1;
            int max = 4;
            // nextInt(4) gives 0 to 3, and adding min shifts this to 1 to 4; for example, a roll
            // of 2 drops 3 ash.
            int amount = random.nextInt((max - min) + 1) + min;
            ash.setAmount(amount);
            e.getDrops().add(ash);

            entity.getWorld().playSound(entity.getLocation(),
                    Sound.ENTITY_ALLAY_DEATH,
                    2.0F,
                    0.5F
            );

            // getKiller is null when no player is credited with the kill, for example a death from
            // fall damage, so the advancement is granted only for player kills.
            if (entity.getKiller() != null) {
                Main.getInstance().getAdvancementManager().grantAdvancement(entity.getKiller(), "ash_kill");
            }
        }
    }
}
