package org.bukkit.entity;

// Stand-in for the server API: Trident, a thrown trident carrying its item.

import org.bukkit.inventory.ItemStack;

public interface Trident extends Projectile {
    ItemStack getItemStack();
}
