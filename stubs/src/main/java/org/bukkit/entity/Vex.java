package org.bukkit.entity;

// Stand-in for the server API: Vex, a hostile mob.

public interface Vex extends Monster {
}
