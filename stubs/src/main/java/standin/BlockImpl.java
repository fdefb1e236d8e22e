/*
 * Every read and write goes to the WorldImpl at x, y, z, so two instances for the same position
 * share one block.
 */
package standin;

// Stand-in for the server API: one block position of a WorldImpl; reads and writes go to the world's block map.

import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class BlockImpl implements Block {
    private final WorldImpl world;
    private final int x;
    private final int y;
    private final int z;

    public BlockImpl(WorldImpl world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(int dx, int dy, int dz) {
        return new BlockImpl(world, x + dx, y + dy, z + dz);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public Biome getBiome() {
        return world.getBiome(x, y, z);
    }

    @Override
    public int getLightLevel() {
        return world.lightLevelAt(x, y, z);
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.LAVA;
    }

    /**
     * Passable is taken here as not solid, while a server asks whether the block has parts a
     * player collides with, and the two can disagree.
     */
    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    @Override
    public BlockData getBlockData() {
        return world.dataAt(x, y, z);
    }

    @Override
    public void setBlockData(BlockData data) {
        world.setDataAt(x, y, z, (BlockDataImpl) data);
    }

    @Override
    public BlockState getState() {
        return BlockStateImpl.of(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockImpl b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + " " + x + "," + y + "," + z + " " + getType() + "}";
    }
}
