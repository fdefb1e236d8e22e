package org.bukkit.entity;

// Stand-in for the server API: Ageable, a creature that is a baby or an adult.

public interface Ageable extends Creature {
    void setAdult();

    void setAgeLock(boolean lock);
}
