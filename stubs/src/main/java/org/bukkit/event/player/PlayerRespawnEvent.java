package org.bukkit.event.player;

// Stand-in for the server API: a dead player respawns.
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    public PlayerRespawnEvent(Player player) {
        super(player);
    }
}
