package org.bukkit.event.entity;

// Stand-in for the server API: two animals breed; the event is about the child.
import org.bukkit.entity.LivingEntity;

public class EntityBreedEvent extends EntityEvent {
    private final LivingEntity breeder;

    /** breeder: who fed the parents, may be null. */
    public EntityBreedEvent(LivingEntity child, LivingEntity breeder) {
        super(child);
        this.breeder = breeder;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public LivingEntity getBreeder() {
        return breeder;
    }
}
