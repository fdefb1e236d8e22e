package org.bukkit.event.player;

// Stand-in for the server API: a player joins; the server shows the join message after the dispatch.
import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    private final String joinMessage;

    public PlayerJoinEvent(Player player, String joinMessage) {
        super(player);
        this.joinMessage = joinMessage;
    }

    public String getJoinMessage() {
        return joinMessage;
    }
}
