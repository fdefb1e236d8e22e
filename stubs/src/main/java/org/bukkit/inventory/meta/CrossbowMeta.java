package org.bukkit.inventory.meta;

// Stand-in for the server API: CrossbowMeta, a crossbow's loaded projectiles (no stand-in crossbow is ever loaded).

public interface CrossbowMeta extends ItemMeta {
    boolean hasChargedProjectiles();
}
