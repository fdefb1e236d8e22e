/*
 * Makes a netherite two-handed sword whose hits splash onto nearby creatures. createNetheriteTH
 * sets the name, replaces damage and speed with fixed modifiers and stores an integer tag under
 * the "netheritetwoh" key. onEntityDamage checks the attacking player's main-hand item for that
 * tag and then damages other living entities near the victim. This class defines no recipe, so the
 * item comes only from calls to createNetheriteTH.
 */
package org.example.Items.Equipable.Weapon.Basic.TwoH;

import java.util.UUID;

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
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

public class Netherite_TwoHanded implements Listener{

    /**
     * Any item holding this key in its data container is handled as this sword.
     */
    private final NamespacedKey NetheriteTwoHKey;
    public Netherite_TwoHanded(Main plugin){
        NetheriteTwoHKey = new NamespacedKey(plugin, "netheritetwoh");
    }

    public ItemStack createNetheriteTH(){
        ItemStack sword = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = sword.getItemMeta();


        meta.setDisplayName(ChatColor.WHITE + "Незеритовый двуручный меч");


        // After this removal, the meta holds only the two modifiers added next.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        meta.removeAttributeModifier(Attribute.ATTACK_SPEED);

        // On top of the player's base attack damage of 1, a full hit deals 10.
        AttributeModifier damageModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.attackDamage",
                9,
                AttributeModifier.Operation.ADD_NUMBER
        );
        // Base attack speed 4 plus -2.8 leaves 1.2 swings per second.
        AttributeModifier speedModifier = new AttributeModifier(
                UUID.randomUUID(),
                "generic.speedDamage",
                -2.8,
                AttributeModifier.Operation.ADD_NUMBER
        );
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, speedModifier);

        // Only the key's presence is checked later; the value 1 is not read.
        meta.getPersistentDataContainer().set(
                NetheriteTwoHKey,
                PersistentDataType.INTEGER,
                1
        );

        // The meta was a copy, so it must be set back for the changes to stick.
        sword.setItemMeta(meta);
        return sword;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Projectile damage is skipped because its damager is the projectile.
        if (!(event.getDamager() instanceof Player)) return;

        Player player = (Player) event.getDamager();
        ItemStack weapon = player.getInventory().getItemInMainHand();

        if (weapon.getPersistentDataContainer().has(NetheriteTwoHKey)) {
            // Bystanders take 0.7 of the hit, e.g. 10 becomes 7.
            double originalDamage = event.getDamage();
            Location hitLocation = event.getEntity().getLocation();

            // The box extends 1.5 blocks each way from the struck entity.
            for (Entity nearbyEntity : hitLocation.getWorld().getNearbyEntities(hitLocation, 1.5, 1.5, 1.5)) {
                // Excludes the event's own victim and the attacker.
                if (nearbyEntity instanceof LivingEntity && nearbyEntity != event.getEntity() && nearbyEntity != player) {
                    LivingEntity target = (LivingEntity) nearbyEntity;
                    // These hits are dealt with no source entity.
                    target.damage(originalDamage * 0.7);
                }
            }

        }

    }
}
