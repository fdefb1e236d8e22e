/*
 * Creates a netherite-sword "knife" with fixed attack damage and speed and a persistent-data
 * marker, and gives hits a player lands while holding that marked item a 6% chance of two extra
 * damage with crit feedback. The builder writes the key that the damage listener looks for, so
 * only items built here trigger the crit. The listener works only once an instance is registered
 * with Bukkit.
 */
package org.example.Items.Equipable.Weapon.Basic.Knife;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.example.Main;

public class Netherite_Knife implements Listener {

    /**
     * The plugin-namespaced marker; its presence in an item's persistent data is what the damage
     * handler checks.
     */
    private final NamespacedKey netheriteKnifeKey;

    public Netherite_Knife(Main plugin) {
        this.netheriteKnifeKey = new NamespacedKey(plugin, "netherite_knife");
    }

    public ItemStack createNetheriteKnife() {
        ItemStack dagger = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = dagger.getItemMeta();
        meta.setDisplayName(ChatColor.WHITE + "Незеритовый кинжал"); // Название

        // Existing modifiers are removed first, so the two added below are the only attack damage
        // and speed modifiers on the item.
        meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE);
        meta.removeAttributeModifier(Attribute.ATTACK_SPEED);

        // тут уные модификаторы создаются для дамага
        AttributeModifier damageModifier = new AttributeModifier(UUID.randomUUID(), "generic.attackDamage", 3, AttributeModifier.Operation.ADD_NUMBER);
        AttributeModifier speedModifier = new AttributeModifier(UUID.randomUUID(), "generic.speedDamage", 2.8, AttributeModifier.Operation.ADD_NUMBER);
        meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, damageModifier);
        meta.addAttributeModifier(Attribute.ATTACK_SPEED, speedModifier);

        // Добавляем данные к предмету
        meta.getPersistentDataContainer().set(netheriteKnifeKey, PersistentDataType.INTEGER, 1);
        dagger.setItemMeta(meta);

        return dagger;
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only direct hits with the player as damager pass; projectile hits are skipped.
        if (!(event.getDamager() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getDamager();
        // Only the main-hand item at the moment of the hit is checked.
        ItemStack weapon = player.getInventory().getItemInMainHand();

        // Проверяем, является ли предмет незеритовым кинжалом
        if (!weapon.getPersistentDataContainer().has(netheriteKnifeKey)) {
            return;
        }

        // 6% шанс на критический урон
        if (Math.random() <= 0.06) {
            double originalDamage = event.getDamage();
            double totalDamage = originalDamage + 2.0; // Увеличиваем урон на +2
            event.setDamage(totalDamage);

            // Эффекты и уведомления
            player.sendActionBar(ChatColor.GOLD + "Критический урон кинжалом!");
            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.5f);

            // Non-living targets still take the bonus but get no particles, since the eye location
            // needs a LivingEntity.
            if (event.getEntity() instanceof LivingEntity) {
                LivingEntity target = (LivingEntity) event.getEntity();
                target.getWorld().spawnParticle(Particle.CRIT, target.getEyeLocation(), 10, 0.5, 0.5, 0.5, 0.1);
            }
        }
    }
}
