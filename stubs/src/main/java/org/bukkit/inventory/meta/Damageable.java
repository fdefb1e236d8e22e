package org.bukkit.inventory.meta;

// Stand-in for the server API: Damageable, the damage (used durability) of an item.

public interface Damageable extends ItemMeta {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);
}
