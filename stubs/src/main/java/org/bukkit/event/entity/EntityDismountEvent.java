package org.bukkit.event.entity;

// Stand-in for the server API: an entity gets off the entity it rode.
import org.bukkit.entity.Entity;

public class EntityDismountEvent extends EntityEvent {
    private final Entity dismounted;

    public EntityDismountEvent(Entity entity, Entity dismounted) {
        super(entity);
        this.dismounted = dismounted;
    }

    public Entity getDismounted() {
        return dismounted;
    }
}
