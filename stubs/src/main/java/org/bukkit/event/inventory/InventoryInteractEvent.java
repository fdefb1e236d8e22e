package org.bukkit.event.inventory;

// Stand-in for the server API: a player acts in an open inventory view (a click or a drag), which a listener may cancel.
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private boolean cancelled;

    protected InventoryInteractEvent(InventoryView view) {
        super(view);
    }

    /** The player of the view (the plug-in messages the clicker and checks that it is a Player). */
    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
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
