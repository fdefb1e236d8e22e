package org.bukkit.event.entity;

// Stand-in for the server API: a living entity shoots a bow or crossbow.
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends EntityEvent implements Cancellable {
    private final ItemStack bow;
    /**
     * Final here, while Bukkit lets listeners replace the projectile and also reports the shot's
     * force.
     */
    private final Entity projectile;
    private boolean cancelled;

    public EntityShootBowEvent(LivingEntity shooter, ItemStack bow, Entity projectile) {
        super(shooter);
        this.bow = bow;
        this.projectile = projectile;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public ItemStack getBow() {
        return bow;
    }

    public Entity getProjectile() {
        return projectile;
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
