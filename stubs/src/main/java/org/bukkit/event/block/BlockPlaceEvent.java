package org.bukkit.event.block;

// Stand-in for the server API: a player places a block against another one.
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final ItemStack itemInHand;
    private final Player player;
    /**
     * Fixed at construction here, while Bukkit also has setBuild so listeners can change it.
     */
    private final boolean canBuild;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player, boolean canBuild,
                           EquipmentSlot hand) {
        super(placed);
        this.itemInHand = itemInHand;
        this.player = player;
        this.canBuild = canBuild;
        this.hand = hand;
    }

    public Block getBlockPlaced() {
        return getBlock();
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public Player getPlayer() {
        return player;
    }

    /** Whether the player may build here (the server's answer, before any listener). */
    public boolean canBuild() {
        return canBuild;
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
