package org.bukkit;

// Stand-in for the server API: GameMode, written from the plug-in's callers.
public enum GameMode {
    CREATIVE,
    SPECTATOR,
    SURVIVAL;
}
