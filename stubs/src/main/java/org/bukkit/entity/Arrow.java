package org.bukkit.entity;

// Stand-in for the server API: Arrow, a projectile with damage.

public interface Arrow extends Projectile {
    double getDamage();

    void setDamage(double damage);
}
