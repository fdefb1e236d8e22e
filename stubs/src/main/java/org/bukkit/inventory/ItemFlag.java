package org.bukkit.inventory;

// Stand-in for the server API: ItemFlag, the parts of an item's tooltip that can be hidden.
public enum ItemFlag {
    HIDE_ATTRIBUTES,
    HIDE_ENCHANTS;
}
