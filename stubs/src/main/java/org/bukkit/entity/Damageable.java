package org.bukkit.entity;

// Stand-in for the server API: Damageable, an entity with health that can be damaged.

public interface Damageable extends Entity {
    void damage(double amount);

    /** Damage dealt by source, fired as an EntityDamageByEntityEvent. */
    void damage(double amount, Entity source);

    double getHealth();

    /** Between 0 and the maximum health, else IllegalArgumentException; 0 kills. */
    void setHealth(double health);

    double getMaxHealth();

    /** Sets the base value of the MAX_HEALTH attribute. */
    void setMaxHealth(double health);
}
