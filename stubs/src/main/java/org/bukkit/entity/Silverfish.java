package org.bukkit.entity;

// Stand-in for the server API: Silverfish, a hostile mob.

public interface Silverfish extends Monster {
}
