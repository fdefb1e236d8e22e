package org.bukkit.entity;

// Stand-in for the server API: Animals, a peaceful ageable creature.

public interface Animals extends Ageable {
}
