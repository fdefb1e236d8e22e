package org.bukkit.entity;

// Stand-in for the server API: AbstractHorse, a rideable horse-like animal with a saddle inventory.

import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.InventoryHolder;

public interface AbstractHorse extends Tameable, InventoryHolder {
    void setJumpStrength(double strength);

    AbstractHorseInventory getInventory();
}
