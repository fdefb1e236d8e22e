package org.bukkit.event.entity;

// Stand-in for the server API: an animal is tamed by its new owner.
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.LivingEntity;

public class EntityTameEvent extends EntityEvent {
    private final AnimalTamer owner;

    public EntityTameEvent(LivingEntity entity, AnimalTamer owner) {
        super(entity);
        this.owner = owner;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public AnimalTamer getOwner() {
        return owner;
    }
}
