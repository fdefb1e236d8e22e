package org.bukkit.event.inventory;

// Stand-in for the server API: a player drags the cursor's item over several slots (the console has no drag).
import java.util.Set;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Set<Integer> rawSlots) {
        super(view);
        this.oldCursor = oldCursor;
        this.rawSlots = rawSlots;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    /** The cursor's item before the drag. */
    public ItemStack getOldCursor() {
        return oldCursor;
    }

    /** The raw slots of the view that the drag covers. */
    public Set<Integer> getRawSlots() {
        return rawSlots;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
