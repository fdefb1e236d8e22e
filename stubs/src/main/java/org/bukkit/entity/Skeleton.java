package org.bukkit.entity;

// Stand-in for the server API: Skeleton, a hostile mob.

public interface Skeleton extends Monster {
}
