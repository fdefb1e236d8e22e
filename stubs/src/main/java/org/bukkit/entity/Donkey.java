package org.bukkit.entity;

// Stand-in for the server API: Donkey, a horse-like animal.

public interface Donkey extends AbstractHorse {
}
