package standin;

// Stand-in for the server API: the block data of one material (crops get an age: BlockAgeableData).

import java.util.Map;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockDataImpl implements BlockData, Cloneable {
    /** Materials whose data has an age, with their maximum age. */
    private static final Map<String, Integer> MAX_AGE = Map.of(
            "WHEAT", 7, "CARROTS", 7, "POTATOES", 7,
            "BEETROOTS", 3, "NETHER_WART", 3, "SWEET_BERRY_BUSH", 3);

    private final Material material;

    protected BlockDataImpl(Material material) {
        this.material = material;
    }

    /** Fresh data for a material (Material.createBlockData can call this). */
    public static BlockDataImpl of(Material material) {
        Integer max = MAX_AGE.get(material.name());
        return max != null ? new BlockAgeableData(material, max) : new BlockDataImpl(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public BlockDataImpl clone() {
        try {
            return (BlockDataImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return material.name();
    }
}
