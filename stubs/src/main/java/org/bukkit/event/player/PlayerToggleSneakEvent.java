package org.bukkit.event.player;

// Stand-in for the server API: a player starts or stops sneaking.
import org.bukkit.entity.Player;

public class PlayerToggleSneakEvent extends PlayerEvent {
    private final boolean sneaking;

    /** sneaking: the new state, true when the player starts sneaking. */
    public PlayerToggleSneakEvent(Player player, boolean sneaking) {
        super(player);
        this.sneaking = sneaking;
    }

    public boolean isSneaking() {
        return sneaking;
    }
}
