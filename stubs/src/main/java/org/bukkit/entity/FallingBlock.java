package org.bukkit.entity;

// Stand-in for the server API: FallingBlock, a block falling as an entity.

public interface FallingBlock extends Entity {
    void setDropItem(boolean drop);

    void setHurtEntities(boolean hurt);
}
