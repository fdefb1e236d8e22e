package org.example.Items.Equipable.Accessory.Belt.System;

import org.bukkit.inventory.ItemStack;

/**
 * Интерфейс для аксессуаров
 */
public interface Accessory {

    /**
     * ID аксессуара
     */
    String getId();

    /**
     * Получить ItemStack аксессуара для инвентаря
     */
    ItemStack getItem();
}
