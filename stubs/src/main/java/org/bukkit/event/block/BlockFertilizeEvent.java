package org.bukkit.event.block;

// Stand-in for the server API: bone meal takes effect on a block (and is used up).
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockFertilizeEvent extends BlockEvent {
    private final Player player;

    public BlockFertilizeEvent(Block block, Player player) {
        super(block);
        this.player = player;
    }

    /** The player who used the bone meal, or null for a dispenser. */
    public Player getPlayer() {
        return player;
    }
}
