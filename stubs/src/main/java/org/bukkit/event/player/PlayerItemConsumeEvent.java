package org.bukkit.event.player;

// Stand-in for the server API: a player finishes eating or drinking an item.
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {
    private final ItemStack item;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerItemConsumeEvent(Player player, ItemStack item, EquipmentSlot hand) {
        super(player);
        this.item = item;
        this.hand = hand;
    }

    public ItemStack getItem() {
        // Returns the stored stack itself, unlike Bukkit, which hands out a copy.
        return item;
    }

    public EquipmentSlot getHand() {
        return hand;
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
