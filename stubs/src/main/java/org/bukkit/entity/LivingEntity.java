package org.bukkit.entity;

// Stand-in for the server API: LivingEntity, an entity with health, attributes, potion effects and equipment.

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import java.util.Collection;

public interface LivingEntity extends Damageable {
    AttributeInstance getAttribute(Attribute attribute);

    EntityEquipment getEquipment();

    Location getEyeLocation();

    /** The player who last damaged this entity, or null. */
    Player getKiller();

    /** Deals this entity's ATTACK_DAMAGE to the target as a melee hit. */
    void attack(Entity target);

    boolean addPotionEffect(PotionEffect effect);

    PotionEffect getPotionEffect(PotionEffectType type);

    boolean hasPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    /** A copy of the effects now active. */
    Collection<PotionEffect> getActivePotionEffects();

    void setAI(boolean ai);

    void setCanPickupItems(boolean pickup);

    void setCollidable(boolean collidable);

    void setRemoveWhenFarAway(boolean remove);

    void setNoDamageTicks(int ticks);

    void setInvisible(boolean invisible);
}
