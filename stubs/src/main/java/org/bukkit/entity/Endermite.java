package org.bukkit.entity;

// Stand-in for the server API: Endermite, a hostile mob.

public interface Endermite extends Monster {
}
