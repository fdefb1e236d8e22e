package org.bukkit.entity;

// Stand-in for the server API: Entity, anything in a world: position, velocity, identity, name, flags, passengers,
// persistent data; every entity is a command sender (only players show what they are sent).

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

import java.util.UUID;

public interface Entity extends Metadatable, CommandSender {
    Location getLocation();

    boolean teleport(Location location);

    World getWorld();

    UUID getUniqueId();

    int getEntityId();

    EntityType getType();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    /** True when a solid block is right below the entity. */
    boolean isOnGround();

    void remove();

    boolean isDead();

    /** Alive and still in its world. */
    boolean isValid();

    /** The custom name when one is set, else the type's name (a player's own name for players). */
    String getName();

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);

    PersistentDataContainer getPersistentDataContainer();

    boolean addPassenger(Entity passenger);

    Entity getVehicle();

    boolean isInsideVehicle();

    int getFireTicks();

    void setFireTicks(int ticks);

    void setFallDistance(float distance);

    void setGravity(boolean gravity);

    void setInvulnerable(boolean invulnerable);

    void setSilent(boolean silent);

    void setPersistent(boolean persistent);

    /** The event of the last damage this entity took, or null. */
    EntityDamageEvent getLastDamageCause();
}
