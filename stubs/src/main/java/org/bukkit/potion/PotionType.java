package org.bukkit.potion;

// Stand-in for the server API: PotionType, written from the plug-in's callers.
public enum PotionType {
    WATER;
}
