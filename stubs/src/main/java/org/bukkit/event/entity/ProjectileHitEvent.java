package org.bukkit.event.entity;

// Stand-in for the server API: a projectile hits an entity or a block.
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;

public class ProjectileHitEvent extends EntityEvent {
    private final Entity hitEntity;
    private final Block hitBlock;
    private final BlockFace hitBlockFace;

    /** hitEntity or hitBlock is null when the projectile hit the other kind of thing (or nothing). */
    public ProjectileHitEvent(Projectile projectile, Entity hitEntity, Block hitBlock, BlockFace hitBlockFace) {
        super(projectile);
        this.hitEntity = hitEntity;
        this.hitBlock = hitBlock;
        this.hitBlockFace = hitBlockFace;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    public Block getHitBlock() {
        return hitBlock;
    }

    public BlockFace getHitBlockFace() {
        return hitBlockFace;
    }
}
