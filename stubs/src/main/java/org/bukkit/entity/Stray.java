package org.bukkit.entity;

// Stand-in for the server API: Stray, a hostile mob.

public interface Stray extends Monster {
}
