package org.bukkit.event.player;

// Stand-in for the server API: a step of fishing (cast, catch...), with what was caught.
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerFishEvent extends PlayerEvent {
    private final Entity caught;
    private final State state;
    private int expToDrop;

    /** caught: the item entity (or other entity) pulled in, null when nothing was. */
    public PlayerFishEvent(Player player, Entity caught, State state) {
        super(player);
        this.caught = caught;
        this.state = state;
    }

    public Entity getCaught() {
        return caught;
    }

    public State getState() {
        return state;
    }

    /** Experience the player gets for the catch (0 unless set). */
    public int getExpToDrop() {
        return expToDrop;
    }

    public void setExpToDrop(int expToDrop) {
        this.expToDrop = expToDrop;
    }

    public enum State {
        FISHING,
        CAUGHT_FISH,
        CAUGHT_ENTITY,
        REEL_IN;
    }
}
