package org.bukkit.entity;

// Stand-in for the server API: PiglinBrute, a hostile mob.

public interface PiglinBrute extends Monster {
}
