package org.bukkit.entity;

// Stand-in for the server API: Warden, a hostile mob.

public interface Warden extends Monster {
}
