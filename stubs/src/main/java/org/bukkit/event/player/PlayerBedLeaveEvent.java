package org.bukkit.event.player;

// Stand-in for the server API: a player gets out of bed.
import org.bukkit.entity.Player;

public class PlayerBedLeaveEvent extends PlayerEvent {
    public PlayerBedLeaveEvent(Player player) {
        super(player);
    }

    /** The server's form; the spawn point is not changed by leaving a bed here. */
    public PlayerBedLeaveEvent(Player player, boolean setSpawn) {
        this(player);
    }
}
