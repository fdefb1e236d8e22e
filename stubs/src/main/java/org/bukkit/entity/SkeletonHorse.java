package org.bukkit.entity;

// Stand-in for the server API: SkeletonHorse, a horse-like animal.

public interface SkeletonHorse extends AbstractHorse {
}
