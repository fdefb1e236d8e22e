package org.bukkit.event.player;

// Stand-in for the server API: a player leaves; the server shows the quit message after the dispatch.
import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    private final String quitMessage;

    public PlayerQuitEvent(Player player, String quitMessage) {
        super(player);
        this.quitMessage = quitMessage;
    }

    public String getQuitMessage() {
        return quitMessage;
    }
}
