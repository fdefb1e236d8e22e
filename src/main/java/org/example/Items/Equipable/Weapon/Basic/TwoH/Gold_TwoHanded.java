/*
 * Makes a golden two-handed sword whose hits splash onto nearby creatures. createGoldTH builds the
 * item with its own damage and speed modifiers and an integer tag under the "goldtwoh" key.
 * onEntityDamage checks a player's main-hand item for that tag and, when found, damages other
 * living entities close to the victim. GoldTwoHRecipe creates a temporary instance to make the
 * result item and registers a shaped recipe with the server. The item and the listener meet only
 * through that tag.
 */
package org.example.Items.Equipable.Weapon.Basic.TwoH;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class Gold_TwoHanded implements Listener {

    /**
     * Marker key; the listener recognises the sword by this key alone, not by material or display
     * name.
     */
    private final NamespacedKey GoldTwoHKey;
    public Gold_TwoHanded(Main plugin){
        GoldTwoHKey = new NamespacedKey(plugin, "goldtwoh");
    }

    public ItemStack createGoldTH(){
        ItemStack sword = new ItemStack(Material.GOLDEN_SWORD);
        ItemMeta meta = sword.getItemMeta();


        meta.setDisplayName(ChatColor.WHITE + "Золотой двуручный меч");


        // Removing both attributes first means the meta ends up holding just the two modifiers
        // below.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        meta.removeAttributeModifier(Attribute.ATTACK_SPEED);

        // Added to the player's base attack damage of 1, this gives 7 per full hit.
        AttributeModifier damageModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.attackDamage",
                6,
                AttributeModifier.Operation.ADD_NUMBER
        );
        // The player's base attack speed of 4 plus -2.8 leaves 1.2 swings per second.
        AttributeModifier speedModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.speedDamage",
                -2.8,
                AttributeModifier.Operation.ADD_NUMBER
        );
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, speedModifier);

        // Only the key's presence matters to onEntityDamage; the value 1 is never read.
        meta.getPersistentDataContainer().set(
                GoldTwoHKey,
                PersistentDataType.INTEGER,
                1
        );

        // The meta is a copy, so nothing above applies until it is set back on the item.
        sword.setItemMeta(meta);
        return sword;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Projectile hits are ignored, since their damager is the projectile, not the player.
        if (!(event.getDamager() instanceof Player)) return;

        Player player = (Player) event.getDamager();
        ItemStack weapon = player.getInventory().getItemInMainHand();

        if (weapon.getPersistentDataContainer().has(GoldTwoHKey)) {
            // Bystanders take 0.4 of this hit's damage, e.g. 10 becomes 4.
            double originalDamage = event.getDamage();
            Location hitLocation = event.getEntity().getLocation();

            // The search box spans 1.5 blocks in every direction around the struck entity.
            for (Entity nearbyEntity : hitLocation.getWorld().getNearbyEntities(hitLocation, 1.5, 1.5, 1.5)) {
                // Leaves out the entity already hit by the event and the attacking player.
                if (nearbyEntity instanceof LivingEntity && nearbyEntity != event.getEntity() && nearbyEntity != player) {
                    LivingEntity target = (LivingEntity) nearbyEntity;
                    // Dealt without a source entity, so no attacker is attached.
                    target.damage(originalDamage * 0.4);
                }
            }

        }

    }

    /**
     * The result item gets its key from Main.getInstance(), the recipe from the argument; these
     * must be one plugin for crafted swords to carry the key the listener checks.
     */
    public static ShapedRecipe GoldTwoHRecipe(JavaPlugin plugin){
        Gold_TwoHanded goldTwoHanded = new Gold_TwoHanded(Main.getInstance());
        ItemStack result = goldTwoHanded.createGoldTH();
        NamespacedKey key= new NamespacedKey(plugin, "twoh_gold_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Gold ingots form a 2×2 block in the top right, with the stick beneath in the middle
        // column.
        recipe.shape(
                " CC",
                " CC",
                " S "
        );
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('C', Material.GOLD_INGOT);

        // Registers the recipe with the server and returns the same object.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
