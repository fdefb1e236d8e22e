package org.bukkit.entity;

// Stand-in for the server API: Item, an item stack lying in the world.

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();

    void setItemStack(ItemStack stack);

    /** Ticks before a player can pick it up. */
    void setPickupDelay(int ticks);
}
