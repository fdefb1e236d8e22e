package org.bukkit.entity;

// Stand-in for the server API: Projectile, an entity shot by a living entity; it flies with its velocity until it hits.

public interface Projectile extends Entity {
    LivingEntity getShooter();

    void setShooter(LivingEntity shooter);
}
