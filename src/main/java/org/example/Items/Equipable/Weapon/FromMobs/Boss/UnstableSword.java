/*
 * Builds a tagged netherite sword and its crafting recipe, and as a listener gives the holder
 * bonus damage that grows with each hit and ends in an area blast on the tenth hit, followed by a
 * cooldown. Three UUID-keyed maps hold the shared state: the hit counter, a cooldown flag that a
 * scheduled task clears after 160 ticks, and an exploding flag that makes damage events raised by
 * the blast itself skip the combo logic.
 */
package org.example.Items.Equipable.Weapon.FromMobs.Boss;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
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
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Items.Material.SacrificeMaterials;
import org.example.Items.Material.Souls;

public class UnstableSword implements Listener {

    private final JavaPlugin plugin;
    /**
     * Counted hits per player across all targets; only the blast resets it to 0.
     */
    private final HashMap<UUID, Integer> hitCount = new HashMap<>();
    /**
     * While true, every hit by this player with the sword deals just 1 damage.
     */
    private final HashMap<UUID, Boolean> coolingDown = new HashMap<>();
    /**
     * Set only while the blast deals its damage, so the damage events that calls made there raise
     * do not count as new hits.
     */
    private final HashMap<UUID, Boolean> exploding = new HashMap<>();
    private final NamespacedKey swordKey;


    public UnstableSword(JavaPlugin plugin) {
        this.plugin = plugin;
        this.swordKey = new NamespacedKey(plugin, "unstable_sword");
    }

    // Предмет
    public ItemStack createUnstableSword() {
        ItemStack item = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.DARK_PURPLE + "Нестабильный меч");
        meta.setLore(Arrays.asList(
                ChatColor.GRAY + "Он... странный.",
                ChatColor.MAGIC + "вас ебёт?"
        ));

        meta.getPersistentDataContainer().set(swordKey, PersistentDataType.BYTE, (byte) 1);

        item.setItemMeta(meta);

        return item;
    }

    // Активация эффекта
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event){
        if(!(event.getDamager() instanceof Player player)) return;

        ItemStack item = player.getInventory().getItemInMainHand();
        // The item must carry a display name and the sword key; an item without either passes
        // through unchanged.
        if(item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {

            if(item.getItemMeta().getPersistentDataContainer().isEmpty()) return;

            if(item.getItemMeta().getPersistentDataContainer().has(swordKey)){

                if(exploding.getOrDefault(player.getUniqueId(), false)) return;

                UUID playerId = player.getUniqueId();

                if(coolingDown.getOrDefault(playerId, false)) {
                    event.setDamage(1);
                    return;
                }

                int hits = hitCount.getOrDefault(playerId, 0) + 1;
                hitCount.put(playerId, hits);

                // The bonus grows by 1.2 per counted hit: hit 1 adds 1.2, hit 5 adds 6.0, hit 10
                // adds 12.0.
                double extraDamage = 1.2 * hits;

                event.setDamage(event.getDamage() + extraDamage);

                // The tenth hit keeps its own +12 bonus and also sets off the blast.
                if (hits >= 10){
                    Location loc = player.getLocation();

                    exploding.put(playerId, true);

                    // Power 0 with fire and block breaking off, so the explosion itself only makes
                    // sound and visuals; the damage comes from the loop.
                    player.getWorld().createExplosion(loc, 0F, false, false);

                    // Hits every other living entity in a 4-block box around the player's position.
                    for (Entity entity : player.getWorld().getNearbyEntities(loc, 4, 4, 4)) {
                        if (entity instanceof LivingEntity target && !target.equals(player)) {
                            // Each living entity nearby except the wielder takes 16 damage
                            // credited to the player and burns for 100 ticks.
                            target.damage(16, player);
                            target.setFireTicks(100);
                        }
                    }
                    loc.getWorld().spawnParticle(Particle.EXPLOSION, loc, 1);
                    loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1, 1);

                    // The flag is cleared right after the loop, so the player's next hit reaches
                    // the cooldown check.
                    exploding.remove(playerId);
                    coolingDown.put(playerId, true);

                    hitCount.put(playerId, 0);

                    new BukkitRunnable() {
                        // Counts down once per tick, so the cooldown ends after 160 ticks, about
                        // eight seconds at 20 ticks per second.
                        int ticksLeft = 160;

                        @Override
                        public void run() {
                            ticksLeft--;

                            if (ticksLeft <= 0) {
                                coolingDown.put(playerId, false);
                                cancel();

                            }
                        }
                    }.runTaskTimer(plugin, 0, 1);
                }
            }
        }
    }

    // Рецепт
    public static ShapedRecipe UnstableSwordRecipe(JavaPlugin plugin) {
        UnstableSword swordClass = new UnstableSword(plugin);
        ItemStack sword = swordClass.createUnstableSword();

        NamespacedKey key = new NamespacedKey(plugin, "unstable_sword_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, sword);

        // Shards sit in the top corners with netherite in the top and middle centre, reward items
        // on the middle sides, and glitch souls flank a stick in the bottom row.
        recipe.shape(
                "BNB",
                "RNR",
                "GSG"
        );

        recipe.setIngredient('G', new RecipeChoice.ExactChoice(Souls.createGlitchSoul()));
        recipe.setIngredient('R', new RecipeChoice.ExactChoice(SacrificeMaterials.createRewardItem()));
        recipe.setIngredient('B', new RecipeChoice.ExactChoice(Souls.createGlitchingShards()));
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('N', Material.NETHERITE_INGOT);

        Bukkit.addRecipe(recipe);

        return recipe;
    }
}
