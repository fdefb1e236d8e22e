package org.bukkit.event;

// Stand-in for the server API: the order handlers run in, first to last.
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR;
}
