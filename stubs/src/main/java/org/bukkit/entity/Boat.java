package org.bukkit.entity;

// Stand-in for the server API: Boat, a vehicle.

public interface Boat extends Entity {
}
