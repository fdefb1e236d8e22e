/*
 * Builds a tagged bow item and its crafting recipe, and as a listener turns the time between a
 * right-click and the shot into a damage tier. A right-click with the tagged bow in the main hand
 * records a start time per player and starts a repeating task that shows the charge on the action
 * bar. The shot reads that time, clears the player's entries, and writes metadata onto the arrow.
 * The hit handler reads that metadata back to scale damage and add knockback, explosions and
 * effects. The two UUID-keyed maps link the first two handlers, and the arrow's metadata links the
 * shot to the hit.
 */
package org.example.Items.Equipable.Weapon.FromMobs.Boss;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Material.Souls;

public class UnstableBow implements Listener {

    private final JavaPlugin plugin;
    /**
     * Key of the persistent-data byte that marks an item as this bow; the handlers test only that
     * the key is present, not its value.
     */
    private final NamespacedKey bowKey;
    /**
     * Wall-clock millis of the player's latest right-click with the bow; overwritten by each new
     * right-click and removed when the bow is shot.
     */
    private final HashMap<UUID, Long> chargeStart = new HashMap<>();
    /**
     * The running charge-display task per player, kept so a newer right-click or the shot can
     * cancel it.
     */
    private final HashMap<UUID, BukkitRunnable> chargingTasks = new HashMap<>();

    public UnstableBow(JavaPlugin plugin) {
        this.plugin = plugin;
        this.bowKey = new NamespacedKey(plugin, "unstable_bow");
    }

    // Создание лука
    public ItemStack createUnstableBow() {
        ItemStack bow = new ItemStack(Material.BOW);
        ItemMeta meta = bow.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_PURPLE + "Нестабильный лук");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Он... странный.",
                ChatColor.MAGIC + "вас ебёт?"
        ));

        meta.getPersistentDataContainer().set(bowKey, PersistentDataType.BYTE, (byte) 1);
        bow.setItemMeta(meta);
        return bow;
    }

    // Зарядка лука
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        ItemStack bow = player.getInventory().getItemInMainHand();
        if (bow == null || !bow.hasItemMeta()) return;

        if (!bow.getItemMeta().getPersistentDataContainer().has(bowKey)) return;

        // Matching on the action name accepts both RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK.
        if (!event.getAction().toString().contains("RIGHT_CLICK")) return;

        // Every right-click restarts the clock, so clicking again while drawing resets the charge.
        chargeStart.put(player.getUniqueId(), System.currentTimeMillis());

        BukkitRunnable task = new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                ticks += 5;
                // Charge is measured in real milliseconds from the stored start, not from the tick
                // counter.
                long elapsed = System.currentTimeMillis() - chargeStart.get(player.getUniqueId());
                double seconds = elapsed / 1000.0;

                if (seconds >= 4.0) {
                    seconds = 4.0;
                }

                player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                        new TextComponent(ChatColor.GOLD + "Заряд выстрела: "
                                + ChatColor.YELLOW + String.format("%.1f", seconds) + " сек."));

                // Pitch rises linearly with charge: 0 s gives 0.5, 2 s gives 1.0, and the 4 s cap
                // gives 1.5.
                float pitch = 0.5f + (float)(seconds / 4.0);
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, pitch);

                // At full charge the display stops, but the start time stays in the map until the
                // shot reads it.
                if (seconds >= 4.0) {
                    cancel();
                }
            }
        };

        task.runTaskTimer(plugin, 0, 5); // Каждые 5 тиков (0.25 секунды)
        // put returns the task it replaced, which is cancelled so at most one display runs per
        // player.
        BukkitRunnable previous = chargingTasks.put(player.getUniqueId(), task);
        if (previous != null) {
            previous.cancel();
        }
    }

    // Отпускaние лука
    @EventHandler
    public void onShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        ItemStack bow = event.getBow();
        if (bow == null || !bow.hasItemMeta()) return;
        if (!bow.getItemMeta().getPersistentDataContainer().has(bowKey)) return;

        // With no recorded right-click the default is now, so the duration is 0 and the arrow
        // falls into the uncharged tier.
        long start = chargeStart.getOrDefault(player.getUniqueId(), System.currentTimeMillis());
        long duration = System.currentTimeMillis() - start;
        double seconds = duration / 1000.0;

        if (seconds > 4) seconds = 4;

        // Both entries are cleared so the next draw starts fresh and the display stops once the
        // arrow leaves.
        chargeStart.remove(player.getUniqueId());
        BukkitRunnable task = chargingTasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }

        // Every arrow of this bow is tagged, so the hit does not depend on what is held when it lands.
        event.getProjectile().setMetadata("unstable_arrow", new FixedMetadataValue(plugin, true));
        if (seconds < 1) return;

        // Tiers by charge: 1.6 s gives 60 fire ticks and x1.5; 2.5 s gives x2.0 and a small blast;
        // 3.4 s or the capped 4 s gives x2.5, a large blast and a random effect.
        if (seconds < 2) {
            event.getProjectile().setFireTicks(60);
            event.getProjectile().setMetadata("extra_damage", new FixedMetadataValue(plugin, 1.5));
        } else if (seconds < 3) {
            event.getProjectile().setMetadata("extra_damage", new FixedMetadataValue(plugin, 2.0));
            event.getProjectile().setMetadata("explode_small", new FixedMetadataValue(plugin, true));
        } else {
            event.getProjectile().setMetadata("extra_damage", new FixedMetadataValue(plugin, 2.5));
            event.getProjectile().setMetadata("explode_large", new FixedMetadataValue(plugin, true));
            event.getProjectile().setMetadata("random_effect", new FixedMetadataValue(plugin, true));
        }
    }

    // Попадание стрелы
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Arrow arrow)) return;

        if (!(arrow.getShooter() instanceof Player shooter)) return;
        // Only arrows of the unstable bow, which onShoot tags; an uncharged one keeps the x1.0 multiplier.
        if (!arrow.hasMetadata("unstable_arrow")) return;

        double multiplier = 1.0;
        if (arrow.hasMetadata("extra_damage")) {
            multiplier = arrow.getMetadata("extra_damage").get(0).asDouble();
        }

        // Only living targets take the extra effects; a block hit ends here.
        if (event.getHitEntity() instanceof LivingEntity target) {
            double baseDamage = 6.0;
            // Damage is the fixed 6.0 times the tier multiplier, e.g. 6.0 × 2.5 = 15 for a full
            // charge, credited to the shooter.
            target.damage(baseDamage * multiplier, shooter);

            if (arrow.hasMetadata("explode_small")) {
                // A power-0 explosion without fire or block breaking only makes the blast sound
                // and visuals.
                target.getWorld().createExplosion(target.getLocation(), 0F, false, false);
                // Knockback pushes the target opposite to the way it faces; the large tier uses
                // 1.5 times that push.
                target.setVelocity(target.getLocation().getDirection().multiply(-1));
            }

            if (arrow.hasMetadata("explode_large")) {
                target.getWorld().createExplosion(target.getLocation(), 0F, false, false);
                target.getWorld().spawnParticle(Particle.EXPLOSION, target.getLocation(), 1);
                target.setVelocity(target.getLocation().getDirection().multiply(-1.5));
            }

            if (arrow.hasMetadata("random_effect")) {
                PotionEffectType[] effects = {
                        PotionEffectType.BLINDNESS,
                        PotionEffectType.SLOWNESS,
                        PotionEffectType.WEAKNESS,
                        PotionEffectType.POISON
                };
                // One of the four effects is picked uniformly at random for each hit.
                PotionEffectType chosen = effects[new Random().nextInt(effects.length)];
                // 100 ticks is five seconds at 20 ticks per second; amplifier 1 is level II. The
                // target also burns for 100 ticks.
                target.addPotionEffect(new PotionEffect(chosen, 100, 1));
                target.setFireTicks(100);
            }
        }
    }

    /**
     * Builds the item through a separate instance of this class, registers the recipe with the
     * server and returns it.
     */
    public static ShapedRecipe UnstableBowRecipe(JavaPlugin plugin) {
        UnstableBow bow = new UnstableBow(plugin);
        ItemStack bowItem = bow.createUnstableBow();

        NamespacedKey key = new NamespacedKey(plugin, "unstable_bow_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, bowItem);

        // Netherite ingots fill the left and middle columns around a glitch soul at the centre,
        // with glitching shards down the right column; the ExactChoice ingredients must match
        // those exact items.
        recipe.shape(
                " NB",
                "NGB",
                " NB"
        );

        recipe.setIngredient('G', new RecipeChoice.ExactChoice(Souls.createGlitchSoul()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createGlitchingShards()));
        recipe.setIngredient('N', Material.NETHERITE_INGOT);

        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
