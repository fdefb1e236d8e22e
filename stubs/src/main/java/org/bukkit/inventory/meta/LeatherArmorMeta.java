package org.bukkit.inventory.meta;

// Stand-in for the server API: LeatherArmorMeta, the dye colour of leather armour.

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {
    /** The colour set, or the default leather colour. */
    Color getColor();

    /** null resets to the default leather colour. */
    void setColor(Color color);

    LeatherArmorMeta clone();
}
