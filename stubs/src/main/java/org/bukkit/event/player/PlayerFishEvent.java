package org.bukkit.event.player;

// Stand-in for the server API: a step of fishing (cast, catch...), with what was caught.
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerFishEvent extends PlayerEvent {
    private final Entity caught;
    private final Entity hook;
    private final State state;
    private int expToDrop;

    /** caught: the item entity (or other entity) pulled in, null when nothing was; hook: the bobber, may be null. */
    public PlayerFishEvent(Player player, Entity caught, Entity hook, State state) {
        super(player);
        this.caught = caught;
        this.hook = hook;
        this.state = state;
    }

    public Entity getCaught() {
        return caught;
    }

    public Entity getHook() {
        return hook;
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
