package org.bukkit.entity;

// Stand-in for the server API: Creature, a mob that walks about.

public interface Creature extends Mob {
}
