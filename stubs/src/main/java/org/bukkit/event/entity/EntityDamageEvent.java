package org.bukkit.event.entity;

// Stand-in for the server API: an entity takes damage.
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    private final double originalDamage;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.originalDamage = damage;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    /** The damage the entity takes: no armour or other reduction is modelled, so it is the damage set. */
    public double getFinalDamage() {
        return damage;
    }

    /** The damage the event was created with, before any listener changed it. */
    public double getOriginalDamage(DamageModifier modifier) {
        return modifier == DamageModifier.BASE ? originalDamage : 0;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public enum DamageCause {
        CUSTOM,
        ENTITY_ATTACK,
        PROJECTILE,
        KILL,
        FALL,
        FIRE,
        FIRE_TICK,
        HOT_FLOOR,
        LAVA;
    }

    public enum DamageModifier {
        BASE;
    }
}
