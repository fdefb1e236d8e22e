package org.bukkit.entity;

// Stand-in for the server API: Tameable, an animal that can be tamed and owned.

public interface Tameable extends Animals {
    void setTamed(boolean tamed);

    void setOwner(AnimalTamer owner);
}
