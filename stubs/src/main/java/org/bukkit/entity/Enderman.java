package org.bukkit.entity;

// Stand-in for the server API: Enderman, a hostile mob.

public interface Enderman extends Monster {
}
