/*
 * Holds a horse's saddle in slot 0 of two slots.
 */
package standin;

// Stand-in for the server API: a horse's inventory (saddle 0, armour 1).

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class InventoryHorse extends InventoryImpl implements AbstractHorseInventory {
    public InventoryHorse(InventoryHolder holder) {
        super(holder, InventoryType.CHEST, 2, "Horse");
    }

    @Override
    public ItemStack getSaddle() {
        return getItem(0);
    }

    @Override
    public void setSaddle(ItemStack saddle) {
        setItem(0, saddle);
    }
}
