/*
 * Makes a wooden two-handed sword whose hits splash onto nearby creatures. createWoodTH names the
 * item, replaces its damage and speed with fixed modifiers and tags it under the "woodtwoh" key.
 * onEntityDamage checks the attacking player's main-hand item for that tag and then damages other
 * living entities near the victim. WoodenTwoHRecipe builds the result through a temporary instance
 * and registers a shaped recipe that accepts any of ten plank types. Item and listener are tied
 * together only by that tag.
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
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.example.Main;

public class Wooden_TwoHanded implements Listener {

    /**
     * An item counts as this sword only if its data container holds this key; its name and
     * material play no part.
     */
    private final NamespacedKey WoodTwoHKey;
    public Wooden_TwoHanded(Main plugin){
        WoodTwoHKey = new NamespacedKey(plugin, "woodtwoh");
    }

    public ItemStack createWoodTH(){
        ItemStack sword = new ItemStack(Material.WOODEN_SWORD);
        ItemMeta meta = sword.getItemMeta();


        meta.setDisplayName(ChatColor.WHITE + "Деревянный двуручный меч");


        // With both attributes cleared first, the meta keeps just the two modifiers added below.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        meta.removeAttributeModifier(Attribute.ATTACK_SPEED);

        // ADD_NUMBER on the player's base attack damage of 1 gives 6 per full hit; random UUIDs
        // keep each item's modifiers distinct.
        AttributeModifier damageModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.attackDamage",
                5,
                AttributeModifier.Operation.ADD_NUMBER
        );
        // Added to the base attack speed of 4, -2.8 leaves 1.2 swings per second.
        AttributeModifier speedModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.speedDamage",
                -2.8,
                AttributeModifier.Operation.ADD_NUMBER
        );
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, speedModifier);

        // onEntityDamage looks only for the key, never at the stored 1.
        meta.getPersistentDataContainer().set(
                WoodTwoHKey,
                PersistentDataType.INTEGER,
                1
        );

        // getItemMeta gave a copy, so the item changes only once the meta is set back here.
        sword.setItemMeta(meta);
        return sword;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Projectile hits are ignored because the projectile, not the player, is the damager.
        if (!(event.getDamager() instanceof Player)) return;

        Player player = (Player) event.getDamager();
        ItemStack weapon = player.getInventory().getItemInMainHand();

        if (weapon.getPersistentDataContainer().has(WoodTwoHKey)) {
            // Bystanders take 0.4 of this hit's damage, e.g. 10 becomes 4.
            double originalDamage = event.getDamage();
            Location hitLocation = event.getEntity().getLocation();

            // The box reaches 1.5 blocks out on every axis from the struck entity's position.
            for (Entity nearbyEntity : hitLocation.getWorld().getNearbyEntities(hitLocation, 1.5, 1.5, 1.5)) {
                // The event's own victim and the attacker are left out.
                if (nearbyEntity instanceof LivingEntity && nearbyEntity != event.getEntity() && nearbyEntity != player) {
                    LivingEntity target = (LivingEntity) nearbyEntity;
                    // Dealt with no source entity, so these hits carry no attacker.
                    target.damage(originalDamage * 0.4);
                }
            }

        }

    }

    /**
     * The result item's marker key comes from Main.getInstance() while the recipe key comes from
     * the argument; they must be the same plugin for crafted swords to carry the key the listener
     * checks.
     */
    public static ShapedRecipe WoodenTwoHRecipe(JavaPlugin plugin){
        Wooden_TwoHanded woodenTwoHanded = new Wooden_TwoHanded(Main.getInstance());
        ItemStack result = woodenTwoHanded.createWoodTH();
        NamespacedKey key= new NamespacedKey(plugin, "twoh_wood_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Planks fill a 2×2 block in the right two columns of the top two rows, with a stick under
        // the middle column.
        recipe.shape(
                " PP",
                " PP",
                " S "
        );
        recipe.setIngredient('S', Material.STICK);

        // A MaterialChoice is tested separately in each P slot, so the four planks may be of mixed
        // kinds as long as each is one of these ten.
        RecipeChoice.MaterialChoice planks = new RecipeChoice.MaterialChoice(
                Material.OAK_PLANKS,
                Material.SPRUCE_PLANKS,
                Material.BIRCH_PLANKS,
                Material.JUNGLE_PLANKS,
                Material.ACACIA_PLANKS,
                Material.DARK_OAK_PLANKS,
                Material.MANGROVE_PLANKS,
                Material.CHERRY_PLANKS,
                Material.CRIMSON_PLANKS,
                Material.WARPED_PLANKS
        );
        recipe.setIngredient('P', planks);

        // Registers the recipe with the server; the returned object is the one registered.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
