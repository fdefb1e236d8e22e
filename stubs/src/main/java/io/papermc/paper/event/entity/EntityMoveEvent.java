package io.papermc.paper.event.entity;

// Stand-in for the server API: a living entity (not a player) moves.
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityEvent;

public class EntityMoveEvent extends EntityEvent {
    public EntityMoveEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }
}
