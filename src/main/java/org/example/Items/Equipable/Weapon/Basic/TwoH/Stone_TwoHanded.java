/*
 * Makes a stone two-handed sword with a splash hit. createStoneTH builds the item with fixed
 * damage and speed modifiers and a tag under the "stonetwoh" key. onEntityDamage looks for that
 * tag on a player's main-hand item and then damages other living entities around the victim.
 * StoneTwoHRecipe creates a temporary instance for the result item and registers a cobblestone
 * shaped recipe. The tag is the only link between the item and the listener, so both must build
 * the same key.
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

public class Stone_TwoHanded implements Listener {

    /**
     * The listener identifies this sword solely by this key in the item's data container.
     */
    private final NamespacedKey StoneTwoHKey;
    public Stone_TwoHanded(Main plugin){
        StoneTwoHKey = new NamespacedKey(plugin, "stonetwoh");
    }

    public ItemStack createStoneTH(){
        ItemStack sword = new ItemStack(Material.STONE_SWORD);
        ItemMeta meta = sword.getItemMeta();


        meta.setDisplayName(ChatColor.WHITE + "Каменный двуручный меч");


        // Both attributes are cleared so only the modifiers below apply.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        meta.removeAttributeModifier(Attribute.ATTACK_SPEED);

        // With the player's base attack damage of 1, a full hit deals 7.
        AttributeModifier damageModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.attackDamage",
                6,
                AttributeModifier.Operation.ADD_NUMBER
        );
        // The base attack speed of 4 minus 2.8 gives 1.2 swings per second.
        AttributeModifier speedModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.speedDamage",
                -2.8,
                AttributeModifier.Operation.ADD_NUMBER
        );
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, speedModifier);

        // The value 1 is never read; the listener tests only that the key exists.
        meta.getPersistentDataContainer().set(
                StoneTwoHKey,
                PersistentDataType.INTEGER,
                1
        );

        // Changes to the meta copy reach the item only through this call.
        sword.setItemMeta(meta);
        return sword;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only a player hitting directly passes; arrows have the projectile as damager.
        if (!(event.getDamager() instanceof Player)) return;

        Player player = (Player) event.getDamager();
        ItemStack weapon = player.getInventory().getItemInMainHand();

        if (weapon.getPersistentDataContainer().has(StoneTwoHKey)) {
            // Each bystander takes 0.4 of this hit, e.g. 10 gives 4.
            double originalDamage = event.getDamage();
            Location hitLocation = event.getEntity().getLocation();

            // Searches 1.5 blocks along each axis around the struck entity.
            for (Entity nearbyEntity : hitLocation.getWorld().getNearbyEntities(hitLocation, 1.5, 1.5, 1.5)) {
                // Skips the main victim, already damaged by the event, and the attacking player.
                if (nearbyEntity instanceof LivingEntity && nearbyEntity != event.getEntity() && nearbyEntity != player) {
                    LivingEntity target = (LivingEntity) nearbyEntity;
                    // No source entity accompanies this damage.
                    target.damage(originalDamage * 0.4);
                }
            }

        }

    }

    /**
     * The item's marker key uses Main.getInstance() and the recipe key uses the argument; both
     * must be the same plugin for crafted swords to match the listener's key.
     */
    public static ShapedRecipe StoneTwoHRecipe(JavaPlugin plugin){
        Stone_TwoHanded stoneTwoHanded = new Stone_TwoHanded(Main.getInstance());
        ItemStack result = stoneTwoHanded.createStoneTH();
        NamespacedKey key= new NamespacedKey(plugin, "twoh_stone_recipe");

        ShapedRecipe recipe = new ShapedRecipe(key, result);
        // Cobblestone forms a 2×2 block in the top right, with a stick beneath the middle column.
        recipe.shape(
                " CC",
                " CC",
                " S "
        );
        recipe.setIngredient('S', Material.STICK);
        recipe.setIngredient('C', Material.COBBLESTONE);

        // Registers the recipe with the server and returns that same object.
        Bukkit.addRecipe(recipe);
        return recipe;
    }
}
