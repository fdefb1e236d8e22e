package org.bukkit.event.entity;

// Stand-in for the server API: a projectile is launched (a trident thrown); cancelling keeps it from flying.
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;

public class ProjectileLaunchEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    public ProjectileLaunchEvent(Projectile projectile) {
        super(projectile);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
