/*
 * Creates a tagged netherite axe, registers its crafting recipe, and listens for players hitting
 * entities with it. Each qualifying hit has a 20% chance to fire one of five random effects,
 * chosen with equal odds. axeKey is static and set by the constructor while the handler is static,
 * so an instance must exist before the handler can match any item. The recipe builder makes its
 * own instance for the result item.
 */
package org.example.Items.Equipable.Weapon.FromMobs.Boss;

import java.util.Arrays;
import java.util.Collection;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.example.Items.Material.Souls;

public class UnstableAxe implements Listener {
    private final JavaPlugin plugin;
    /**
     * Static and reassigned by every constructor; each assignment builds a key from the same
     * plugin and name.
     */
    private static NamespacedKey axeKey;
    private static final Random random = new Random();
    public UnstableAxe(JavaPlugin plugin) {
        this.plugin = plugin;
        axeKey = new NamespacedKey(plugin, "unstable_axe");
    }
    /**
     * The handler requires both the data container byte and a display name, which this sets.
     */
    public ItemStack createUnstableAxe() {
        ItemStack item = new ItemStack(Material.NETHERITE_AXE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_PURPLE + "Нестабильный боевой топор");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Он... странный.",
                ChatColor.MAGIC + "вас ебёт?"
        ));
        meta.getPersistentDataContainer().set(axeKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }
    @EventHandler
    public static void triggerImpulse(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) return;

        ItemStack item = player.getInventory().getItemInMainHand();
        // An axe without a display name is ignored even when it carries the key.
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return;
        if (item.getItemMeta().getPersistentDataContainer().isEmpty()) return;
        if (!item.getItemMeta().getPersistentDataContainer().has(axeKey)) return;

        // roll is 0 to 99, so below 20 is 20%; impulse is 1 to 5, so each effect fires on 4% of
        // hits.
        int roll = random.nextInt(100);
        if (roll < 20) {
            int impulse = random.nextInt(5) + 1;
            switch (impulse) {
                case 1:
                    criticalShatter(event, player);
                    break;
                case 2:
                    knockbackWave(player);
                    break;
                case 3:
                    painResonance(player);
                    break;
                case 4:
                    unstableExplosion(player);
                    break;
                case 5:
                    vortexTeleport(player);
                    break;
            }
        }
    }
    private static void criticalShatter(EntityDamageByEntityEvent event, Player player) {
        // Changes only this hit's damage, e.g. 10 becomes 20.
        event.setDamage(event.getDamage() * 2);
        player.getWorld().spawnParticle(Particle.ENCHANTED_HIT, event.getEntity().getLocation(), 30);
        player.sendActionBar(ChatColor.LIGHT_PURPLE + "Топор ударяет дважды!");
    }
    private static void knockbackWave(Player player) {
        Location center = player.getLocation();
        // Box reaching 3 blocks each way from the wielder; non-living entities are skipped in the
        // loop.
        Collection<Entity> nearby = center.getWorld().getNearbyEntities(center, 3, 3, 3);

        for (Entity e : nearby) {
            if (!(e instanceof LivingEntity) || e.equals(player)) continue;

            // Pushes targets away with horizontal length 1.5, then sets the upward part to 0.5.
            Vector dir = e.getLocation().toVector().subtract(center.toVector());
            if (dir.lengthSquared() > 0) dir.normalize().multiply(1.5); // same position: straight up
            dir.setY(0.5);
            e.setVelocity(dir);
        }

        center.getWorld().spawnParticle(Particle.EXPLOSION, center, 20);
        player.sendActionBar(ChatColor.LIGHT_PURPLE + "Топор трещит и взрывается!");
    }
    private static void painResonance(Player player) {
        // The wielder takes 6.0 damage with no source entity.
        player.damage(6.0);
        player.sendActionBar(ChatColor.DARK_PURPLE + "Вы попадаете топором по себе!");
    }
    private static void unstableExplosion(Player player) {
        Location loc = player.getLocation();

        // Power 2 blast with no fire and no block breaking, attributed to the wielder.
        loc.getWorld().createExplosion(loc, 2.0f, false, false, player);

        AreaEffectCloud cloud = (AreaEffectCloud) loc.getWorld().spawnEntity(loc, EntityType.AREA_EFFECT_CLOUD);
        cloud.setRadius(2.5f);
        cloud.setDuration(200);
        cloud.setColor(Color.GRAY);
        cloud.setParticle(Particle.LARGE_SMOKE);
        cloud.addCustomEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 0), false);
        cloud.addCustomEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 0), false);

        player.sendActionBar(ChatColor.DARK_PURPLE + "Топор обжигает и взрывается!");
    }
    private static void vortexTeleport(Player player) {
        Location center = player.getLocation();
        // Every entity in the box, living or not, is lifted 30 blocks; the wielder once, after the loop.
        Collection<Entity> nearby = center.getWorld().getNearbyEntities(center, 5, 5, 5);

        for (Entity e : nearby) {
            if (e.equals(player)) continue;
            Location targetLoc = e.getLocation().add(0, 30, 0);
            e.teleport(targetLoc);
        }

        // The wielder's location is read again after the loop and raised 30 blocks from there.
        Location playerLoc = player.getLocation().add(0, 30, 0);
        player.teleport(playerLoc);
        player.sendActionBar(ChatColor.DARK_PURPLE + "Топор искривляет пространство!");
    }

    /**
     * Builds a fresh instance, which also reassigns the static key, and registers the recipe with
     * the server before returning it.
     */
    public static ShapedRecipe UnstableAxeRecipe(JavaPlugin plugin) {
        UnstableAxe unstableAxe = new UnstableAxe(plugin);
        ItemStack axe = unstableAxe.createUnstableAxe();

        NamespacedKey key = new NamespacedKey(plugin, "unstable_axe_recipe");
        ShapedRecipe recipe = new ShapedRecipe(key, axe);

        // Netherite ingots on the sides and top middle, shards in the top corners, glitch souls in
        // the bottom corners, sticks down the centre column.
        recipe.shape(
                "BNB",
                "NSN",
                "GSG"
        );

        // ExactChoice accepts only items matching the soul items as created, so a plain item of
        // the same material with other meta will not fit.
        recipe.setIngredient('G', new RecipeChoice.ExactChoice(Souls.createGlitchSoul()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createGlitchingShards()));
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);

        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
