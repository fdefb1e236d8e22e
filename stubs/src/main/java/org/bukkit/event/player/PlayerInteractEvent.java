package org.bukkit.event.player;

// Stand-in for the server API: a player clicks in the air or on a block, maybe holding an item.
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock) {
        this(player, action, item, clickedBlock, EquipmentSlot.HAND);
    }

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock,
                               EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public boolean hasItem() {
        return item != null;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    /** The console clicks a block from above: its top face. */
    public BlockFace getBlockFace() {
        // Always UP here, unlike Bukkit, which returns the face passed to its constructor.
        return BlockFace.UP;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Only stores the flag, unlike Bukkit, where cancelling denies both the block use and the
        // item use.
        this.cancelled = cancel;
    }
}
