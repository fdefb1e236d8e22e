package org.bukkit.event.entity;

// Stand-in for the server API: a projectile hits an entity or a block.
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;

public class ProjectileHitEvent extends EntityEvent {
    private final Entity hitEntity;

    /** hitEntity is null when the projectile hit a block (or nothing). */
    public ProjectileHitEvent(Projectile projectile, Entity hitEntity) {
        super(projectile);
        this.hitEntity = hitEntity;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }
}
