package standin;

// Stand-in for the server API: an anvil's inventory (inputs 0 and 1, result 2).

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryHolder;

public class AnvilInventoryImpl extends InventoryImpl implements AnvilInventory {
    /**
     * Changes only through setRepairCost, whereas the server recomputes the cost when the inputs
     * change.
     */
    private int repairCost;

    public AnvilInventoryImpl(InventoryHolder holder) {
        super(holder, InventoryType.ANVIL, 3, "Repair & Name");
    }

    @Override
    public int getRepairCost() {
        return repairCost;
    }

    @Override
    public void setRepairCost(int levels) {
        repairCost = levels;
    }
}
