package org.bukkit.event.inventory;

// Stand-in for the server API: a crafting grid changed and its result was worked out; listeners may change the result.
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareItemCraftEvent extends InventoryEvent {
    private final CraftingInventory inventory;

    public PrepareItemCraftEvent(CraftingInventory inventory, InventoryView view) {
        super(view);
        this.inventory = inventory;
    }

    @Override
    public CraftingInventory getInventory() {
        return inventory;
    }
}
