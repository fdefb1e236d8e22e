package org.bukkit.scoreboard;

// Stand-in for the server API: DisplaySlot, written from the plug-in's callers.
public enum DisplaySlot {
    SIDEBAR;
}
