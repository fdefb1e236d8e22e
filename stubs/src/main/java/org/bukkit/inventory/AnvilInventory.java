package org.bukkit.inventory;

// Stand-in for the server API: AnvilInventory, slots 0 and 1 the inputs, 2 the result.
public interface AnvilInventory extends Inventory {
    /** The experience levels that taking the result costs. */
    int getRepairCost();

    void setRepairCost(int levels);
}
