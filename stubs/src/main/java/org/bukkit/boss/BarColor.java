package org.bukkit.boss;

// Stand-in for the server API: BarColor, written from the plug-in's callers.
public enum BarColor {
    BLUE,
    GREEN,
    PURPLE,
    RED,
    YELLOW;
}
