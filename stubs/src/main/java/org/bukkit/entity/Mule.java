package org.bukkit.entity;

// Stand-in for the server API: Mule, a horse-like animal.

public interface Mule extends AbstractHorse {
}
