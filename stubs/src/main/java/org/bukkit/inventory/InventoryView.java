package org.bukkit.inventory;

// Stand-in for the server API: InventoryView, an open window: a top inventory over the player's own.

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/**
 * Raw slots: 0 .. top size - 1 are the top inventory; then 27 storage slots (player slots 9-35), then the
 * hotbar (player slots 0-8).
 */
public interface InventoryView {
    String getTitle();

    Inventory getTopInventory();

    Inventory getBottomInventory();

    Player getPlayer();

    InventoryType getType();

    ItemStack getItem(int rawSlot);

    void setItem(int rawSlot, ItemStack item);

    /** The inventory a raw slot lies in (null outside both). */
    Inventory getInventory(int rawSlot);

    /** The slot index within getInventory(rawSlot). */
    int convertSlot(int rawSlot);

    int countSlots();

    ItemStack getCursor();

    void setCursor(ItemStack item);

    void close();
}
