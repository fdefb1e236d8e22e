/*
 * Makes an iron two-handed sword with a splash hit. createIronTH names the item, swaps its damage
 * and speed for fixed modifiers and tags it under the "irontwoh" key. onEntityDamage finds that
 * tag on a player's main-hand item and then damages other living entities around the victim.
 * IronTwoHRecipe builds the result item from a temporary instance and registers a shaped recipe.
 * The tag is the only thing tying crafted or created items to the listener.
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

public class Iron_TwoHanded implements Listener {

    /**
     * Items are treated as this sword only when their data container has this key.
     */
    private final NamespacedKey IronTwoHKey;
    public Iron_TwoHanded(Main plugin){
        IronTwoHKey = new NamespacedKey(plugin, "irontwoh");
    }

    public ItemStack createIronTH(){
        ItemStack sword = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = sword.getItemMeta();


        meta.setDisplayName(ChatColor.WHITE + "Железный двуручный меч");


        // Wiping both attributes before adding means only the modifiers below remain on the meta.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        meta.removeAttributeModifier(Attribute.ATTACK_SPEED);

        // With the player's base attack damage of 1, a full hit deals 8.
        AttributeModifier damageModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.attackDamage",
                7,
                AttributeModifier.Operation.ADD_NUMBER
        );
        // -2.8 on top of the base attack speed of 4 gives 1.2 swings per second.
        AttributeModifier speedModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.speedDamage",
                -2.8,
                AttributeModifier.Operation.ADD_NUMBER
        );
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, speedModifier);

        // The stored integer is unused; presence of the key is all the listener tests.
        meta.getPersistentDataContainer().set(
                IronTwoHKey,
                PersistentDataType.INTEGER,
                1
        );

        // getItemMeta returned a copy, so the changes count only after this write-back.
        sword.setItemMeta(meta);
        return sword;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only melee hits by a player pass; projectiles are their own damager.
        if (!(event.getDamager() instanceof Player)) return;

        Player player = (Player) event.getDamager();
        ItemStack weapon = player.getInventory().getItemInMainHand();

        if (weapon.getPersistentDataContainer().has(IronTwoHKey)) {
            // Half of this hit's damage goes to each bystander, e.g. 10 gives 5.
            double originalDamage = event.getDamage();
            Location hitLocation = event.getEntity().getLocation();

            // Looks 1.5 blocks out on each axis from the struck entity.
            for (Entity nearbyEntity : hitLocation.getWorld().getNearbyEntities(hitLocation, 1.5, 1.5, 1.5)) {
                // The main target is excluded because the event already hurts it, and the attacker
                // is excluded too.
                if (nearbyEntity instanceof LivingEntity && nearbyEntity != event.getEntity() && nearbyEntity != player) {
                    LivingEntity target = (LivingEntity) nearbyEntity;
                    // No source entity is given for these hits.
                    target.damage(originalDamage * 0.5);
                }
            }

        }

    }

    /**
     * The item's tag key is built from Main.getInstance(), the recipe key from the argument; they
     * must be the same plugin for the listener to recognise crafted swords.
     */
    public static ShapedRecipe IronTwoHRecipe(JavaPlugin plugin){
        Iron_TwoHanded ironTwoHanded = new Iron_TwoHanded(Main.getInstance());
        ItemStack result = ironTwoHanded.createIronTH();
        NamespacedKey key= new NamespacedKey(plugin, "twoh_iron_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Iron ingots fill the 2×2 top-right block, with a stick under the middle column.
        recipe.shape(
                " CC",
                " CC",
                " S "
        );
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('C', Material.IRON_INGOT);

        // Registers the recipe with the server; the registered object is also returned.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
