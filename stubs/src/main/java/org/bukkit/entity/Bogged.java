package org.bukkit.entity;

// Stand-in for the server API: Bogged, a hostile mob.

public interface Bogged extends Monster {
}
