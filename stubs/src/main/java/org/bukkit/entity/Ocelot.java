package org.bukkit.entity;

// Stand-in for the server API: Ocelot, an animal.

public interface Ocelot extends Animals {
}
