package org.bukkit.inventory;

// Stand-in for the server API: EquipmentSlot, the hands and armour slots.
public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD;
}
