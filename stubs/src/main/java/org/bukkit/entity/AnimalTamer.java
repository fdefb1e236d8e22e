package org.bukkit.entity;

// Stand-in for the server API: AnimalTamer, something that can own a tamed animal.

import java.util.UUID;

public interface AnimalTamer {
    String getName();

    UUID getUniqueId();
}
