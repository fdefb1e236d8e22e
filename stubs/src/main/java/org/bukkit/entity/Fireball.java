package org.bukkit.entity;

// Stand-in for the server API: Fireball, a projectile that explodes where it hits.

import org.bukkit.util.Vector;

public interface Fireball extends Projectile {
    void setDirection(Vector direction);

    void setYield(float yield);

    void setIsIncendiary(boolean incendiary);
}
