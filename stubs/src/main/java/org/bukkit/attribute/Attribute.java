package org.bukkit.attribute;

// Stand-in for the server API: Attribute, written from the plug-in's callers.
public enum Attribute {
    ARMOR,
    ARMOR_TOUGHNESS,
    ATTACK_DAMAGE,
    ATTACK_SPEED,
    MAX_HEALTH,
    MOVEMENT_SPEED,
    SCALE,
    SNEAKING_SPEED;
}
