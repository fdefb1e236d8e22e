package org.bukkit.entity;

// Stand-in for the server API: Hoglin, an animal.

public interface Hoglin extends Animals {
}
