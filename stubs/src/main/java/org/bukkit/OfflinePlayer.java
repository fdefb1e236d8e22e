package org.bukkit;

// Stand-in for the server API: OfflinePlayer, a player known by UUID whether online or not.

import java.util.UUID;

public interface OfflinePlayer {
    /** The player's name, or null when the server never saw this player. */
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean hasPlayedBefore();
}
