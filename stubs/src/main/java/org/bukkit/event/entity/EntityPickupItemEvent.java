package org.bukkit.event.entity;

// Stand-in for the server API: a living entity picks up an item lying in the world.
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;

public class EntityPickupItemEvent extends EntityEvent {
    private final Item item;

    public EntityPickupItemEvent(LivingEntity entity, Item item) {
        super(entity);
        this.item = item;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public Item getItem() {
        return item;
    }
}
