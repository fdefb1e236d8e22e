package org.bukkit.entity;

// Stand-in for the server API: Goat, an animal.

public interface Goat extends Animals {
}
