package org.bukkit.entity;

// Stand-in for the server API: ThrownPotion, a splash potion in flight carrying its item.

import org.bukkit.inventory.ItemStack;

public interface ThrownPotion extends Projectile {
    ItemStack getItem();

    void setItem(ItemStack item);
}
