package org.bukkit.event.inventory;

// Stand-in for the server API: a player closes an inventory view.
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }

    public LivingEntity getPlayer() {
        return getView().getPlayer();
    }
}
