package org.bukkit.entity;

// Stand-in for the server API: Husk, the desert zombie.

public interface Husk extends Zombie {
}
