package org.bukkit.boss;

// Stand-in for the server API: BarStyle, written from the plug-in's callers.
public enum BarStyle {
    SEGMENTED_10,
    SOLID;
}
