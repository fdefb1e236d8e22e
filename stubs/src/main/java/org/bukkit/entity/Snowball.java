package org.bukkit.entity;

// Stand-in for the server API: Snowball, a thrown snowball.

public interface Snowball extends Projectile {
}
