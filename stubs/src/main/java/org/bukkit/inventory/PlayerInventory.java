package org.bukkit.inventory;

// Stand-in for the server API: PlayerInventory, 36 storage slots (0-8 the hotbar), armour 36-39
// (boots, leggings, chestplate, helmet), offhand 40, and the held hotbar slot.

public interface PlayerInventory extends Inventory {
    /** The stack in the held slot (a live one), or an AIR stack when the slot is empty. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    ItemStack getHelmet();

    void setHelmet(ItemStack item);

    ItemStack getChestplate();

    void setChestplate(ItemStack item);

    ItemStack getLeggings();

    void setLeggings(ItemStack item);

    ItemStack getBoots();

    void setBoots(ItemStack item);

    /** Boots, leggings, chestplate, helmet. */
    ItemStack[] getArmorContents();

    void setArmorContents(ItemStack[] items);

    /** Slots 0-35. */
    ItemStack[] getStorageContents();

    ItemStack getItem(EquipmentSlot slot);

    void setItem(EquipmentSlot slot, ItemStack item);
}
