package org.bukkit.entity;

// Stand-in for the server API: Zombie, a hostile undead that can be a baby.

public interface Zombie extends Monster, Ageable {
}
