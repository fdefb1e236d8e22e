package org.bukkit.entity;

// Stand-in for the server API: ZombieHorse, a horse-like animal.

public interface ZombieHorse extends AbstractHorse {
}
