package org.bukkit.block;

// Stand-in for the server API: Block, one block position of a world (its type and data live in the world).

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();

    void setType(Material type);

    /** True for air. */
    boolean isEmpty();

    World getWorld();

    Location getLocation();

    Block getRelative(int dx, int dy, int dz);

    Block getRelative(BlockFace face);

    Biome getBiome();

    int getLightLevel();

    boolean isLiquid();

    boolean isPassable();

    BlockData getBlockData();

    void setBlockData(BlockData data);

    BlockState getState();
}
