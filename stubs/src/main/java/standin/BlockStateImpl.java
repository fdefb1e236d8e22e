/*
 * Keeps only the block and its type when the snapshot was made.
 */
package standin;

// Stand-in for the server API: a snapshot of a block's type (sculk sensors get BlockSculkSensorState).

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockStateImpl implements BlockState {
    private final Block block;
    private final Material type;

    BlockStateImpl(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    static BlockState of(Block block) {
        String name = block.getType().name();
        if (name.equals("SCULK_SENSOR") || name.equals("CALIBRATED_SCULK_SENSOR")) {
            return new BlockSculkSensorState(block);
        }
        return new BlockStateImpl(block);
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public Block getBlock() {
        return block;
    }
}
