package org.bukkit.event.inventory;

// Stand-in for the server API: the items in an anvil changed; listeners may set or clear the result.
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends InventoryEvent {
    private ItemStack result;

    public PrepareAnvilEvent(InventoryView view, ItemStack result) {
        super(view);
        this.result = result;
    }

    @Override
    public AnvilInventory getInventory() {
        return (AnvilInventory) getView().getTopInventory();
    }

    /** The result the server puts in the anvil's result slot after the dispatch (null: none). */
    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
