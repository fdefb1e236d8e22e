package io.papermc.paper.event.player;

// Stand-in for the server API: a player trades with a villager.
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerTradeEvent extends PlayerEvent {
    public PlayerTradeEvent(Player player) {
        super(player);
    }
}
