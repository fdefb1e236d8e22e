package org.bukkit.event.entity;

// Stand-in for the server API: a living entity spawns, with the reason.
import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntitySpawnEvent {
    private final SpawnReason reason;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
        super(entity);
        this.reason = reason;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }

    /**
     * Only a few of Bukkit's spawn reasons exist in this stub, and Bukkit's enum has many more.
     */
    public enum SpawnReason {
        NATURAL,
        DEFAULT,
        PATROL,
        REINFORCEMENTS,
        JOCKEY,
        MOUNT,
        SPAWNER_EGG,
        COMMAND,
        BREEDING,
        CUSTOM;
    }
}
