/*
 * Makes a diamond two-handed sword and gives it a splash hit. createDiamondTH sets the name,
 * replaces damage and speed with fixed modifiers and tags the item under the class's key.
 * onEntityDamage looks for that tag on the attacking player's main-hand item and then hurts other
 * living entities near the struck one. DiamondTwoHRecipe builds the result item through a fresh
 * instance and registers a shaped recipe for it. The tag is the only link between item and
 * listener, so both sides must build the same "diamondtwoh" key.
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

public class Diamond_TwoHanded implements Listener {

    /**
     * Any item whose data container holds this key counts as this sword, whatever its name or
     * material.
     */
    private final NamespacedKey DiamondTwoHKey;
    public Diamond_TwoHanded(Main plugin){
        DiamondTwoHKey = new NamespacedKey(plugin, "diamondtwoh");
    }

    public ItemStack createDiamondTH(){
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();


        meta.setDisplayName(ChatColor.WHITE + "Алмазный двуручный меч");


        // Clearing both attributes first leaves the meta with only the two modifiers added below.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        meta.removeAttributeModifier(Attribute.ATTACK_SPEED);

        // ADD_NUMBER on the player's base attack damage of 1 gives 10 per full hit; random UUIDs
        // give each created sword its own modifier ids.
        AttributeModifier damageModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.attackDamage",
                9,
                AttributeModifier.Operation.ADD_NUMBER
        );
        // Added to the player's base attack speed of 4, -2.8 leaves 1.2 swings per second.
        AttributeModifier speedModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.speedDamage",
                -2.8,
                AttributeModifier.Operation.ADD_NUMBER
        );
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, speedModifier);

        // The stored 1 is never read; onEntityDamage checks only that the key is present.
        meta.getPersistentDataContainer().set(
                DiamondTwoHKey,
                PersistentDataType.INTEGER,
                1
        );

        // getItemMeta hands out a copy, so the edits above reach the item only when written back
        // here.
        sword.setItemMeta(meta);
        return sword;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only direct player hits pass; for an arrow the damager is the projectile.
        if (!(event.getDamager() instanceof Player)) return;

        Player player = (Player) event.getDamager();
        ItemStack weapon = player.getInventory().getItemInMainHand();

        if (weapon.getPersistentDataContainer().has(DiamondTwoHKey)) {
            // Splash scales with the hit's damage, e.g. 10 gives each bystander 6.
            double originalDamage = event.getDamage();
            Location hitLocation = event.getEntity().getLocation();

            // The box reaches 1.5 blocks each way from the struck entity's position.
            for (Entity nearbyEntity : hitLocation.getWorld().getNearbyEntities(hitLocation, 1.5, 1.5, 1.5)) {
                // Skips the main target, already hurt by this event, and the attacker, who may
                // stand inside the box.
                if (nearbyEntity instanceof LivingEntity && nearbyEntity != event.getEntity() && nearbyEntity != player) {
                    LivingEntity target = (LivingEntity) nearbyEntity;
                    // No source entity is passed, so these hits carry no attacker.
                    target.damage(originalDamage * 0.6);
                }
            }

        }

    }

    /**
     * The item's marker key comes from Main.getInstance() while the recipe key comes from the
     * argument, so both must be the same plugin for crafted swords to be recognised.
     */
    public static ShapedRecipe DiamondTwoHRecipe(JavaPlugin plugin){
        Diamond_TwoHanded diamondTwoHanded = new Diamond_TwoHanded(Main.getInstance());
        ItemStack result = diamondTwoHanded.createDiamondTH();
        NamespacedKey key= new NamespacedKey(plugin, "twoh_diamond_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Diamonds fill a 2×2 block in the right two columns of the top two rows, with a stick
        // under the middle column.
        recipe.shape(
                " CC",
                " CC",
                " S "
        );
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('C', Material.DIAMOND);

        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
