package org.bukkit.event.block;

// Stand-in for the server API: a player breaks a block.
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Extends BlockEvent directly here, while Bukkit's version extends BlockExpEvent, which holds the
 * experience to drop.
 */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean dropItems = true;
    private int expToDrop;
    private boolean cancelled;

    public BlockBreakEvent(Block block, Player player) {
        super(block);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isDropItems() {
        return dropItems;
    }

    public void setDropItems(boolean dropItems) {
        this.dropItems = dropItems;
    }

    public int getExpToDrop() {
        return expToDrop;
    }

    public void setExpToDrop(int expToDrop) {
        this.expToDrop = expToDrop;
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
