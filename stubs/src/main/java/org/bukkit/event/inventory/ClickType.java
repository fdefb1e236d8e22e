package org.bukkit.event.inventory;

// Stand-in for the server API: the mouse button (and shift) of an inventory click.
public enum ClickType {
    LEFT,
    RIGHT,
    SHIFT_LEFT,
    SHIFT_RIGHT,
    /** A hotbar number key pressed over a slot (the console has no such click). */
    NUMBER_KEY;
}
