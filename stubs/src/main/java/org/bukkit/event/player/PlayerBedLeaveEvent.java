package org.bukkit.event.player;

// Stand-in for the server API: a player gets out of bed.
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBedLeaveEvent extends PlayerEvent {
    private final Block bed;

    public PlayerBedLeaveEvent(Player player, Block bed) {
        super(player);
        this.bed = bed;
    }

    /** The server's form; the spawn point is not changed by leaving a bed here. */
    public PlayerBedLeaveEvent(Player player, Block bed, boolean setSpawn) {
        this(player, bed);
    }

    public Block getBed() {
        return bed;
    }
}
