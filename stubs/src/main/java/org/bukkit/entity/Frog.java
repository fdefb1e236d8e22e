package org.bukkit.entity;

// Stand-in for the server API: Frog, an animal.

public interface Frog extends Animals {
}
