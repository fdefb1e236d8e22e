package org.bukkit.inventory;

// Stand-in for the server API: EntityEquipment, what a living entity holds and wears, with drop chances.

/** Getters give copies (an AIR stack when empty); setters store copies. */
public interface EntityEquipment {
    ItemStack getItem(EquipmentSlot slot);

    void setItem(EquipmentSlot slot, ItemStack item);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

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

    void clear();

    /** The chance (0..1) that the item in the slot drops when the entity dies. */
    float getDropChance(EquipmentSlot slot);

    void setDropChance(EquipmentSlot slot, float chance);

    void setItemInMainHandDropChance(float chance);

    void setHelmetDropChance(float chance);
}
