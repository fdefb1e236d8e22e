package org.bukkit.entity;

// Stand-in for the server API: WitherSkeleton, a hostile mob.

public interface WitherSkeleton extends Monster {
}
