package org.bukkit.event.inventory;

// Stand-in for the server API: the kinds of inventory, and the kinds of slot in a view.
public enum InventoryType {
    CHEST,
    PLAYER,
    ANVIL,
    WORKBENCH,
    CRAFTING;

    public enum SlotType {
        RESULT,
        CRAFTING,
        CONTAINER,
        QUICKBAR,
        OUTSIDE;
    }
}
