package org.bukkit.entity;

// Stand-in for the server API: Monster, a hostile creature.

public interface Monster extends Creature {
}
