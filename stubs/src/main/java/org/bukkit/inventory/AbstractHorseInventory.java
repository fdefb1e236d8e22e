package org.bukkit.inventory;

// Stand-in for the server API: AbstractHorseInventory, a horse's saddle (slot 0) and armour (slot 1).
public interface AbstractHorseInventory extends Inventory {
    ItemStack getSaddle();

    void setSaddle(ItemStack saddle);
}
