package org.bukkit.event.block;

// Stand-in for the server API: what a player did in a PlayerInteractEvent.
public enum Action {
    LEFT_CLICK_AIR,
    LEFT_CLICK_BLOCK,
    RIGHT_CLICK_AIR,
    RIGHT_CLICK_BLOCK,
    PHYSICAL;
}
