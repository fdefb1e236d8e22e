package org.bukkit.event.inventory;

// Stand-in for the server API: a player drags the cursor's item over several slots (the console has no drag).
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Set<Integer> rawSlots) {
        super(view);
        this.oldCursor = oldCursor;
        this.rawSlots = rawSlots;
    }

    /** The cursor's item before the drag. */
    public ItemStack getOldCursor() {
        return oldCursor;
    }

    /** The raw slots of the view that the drag covers. */
    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
