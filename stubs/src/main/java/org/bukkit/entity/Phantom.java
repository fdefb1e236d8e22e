package org.bukkit.entity;

// Stand-in for the server API: Phantom, the flying night mob.

public interface Phantom extends Mob {
}
