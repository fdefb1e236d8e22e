package org.bukkit.entity;

// Stand-in for the server API: Slime, a bouncing mob with a size.

public interface Slime extends Mob {
    void setSize(int size);
}
