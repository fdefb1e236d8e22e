package org.bukkit.inventory;

// Stand-in for the server API: InventoryHolder, something that owns an inventory.
public interface InventoryHolder {
    Inventory getInventory();
}
