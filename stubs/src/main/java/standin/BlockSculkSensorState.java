package standin;

// Stand-in for the server API: the state of a sculk sensor block.

import org.bukkit.block.Block;
import org.bukkit.block.SculkSensor;

public class BlockSculkSensorState extends BlockStateImpl implements SculkSensor {
    BlockSculkSensorState(Block block) {
        super(block);
    }
}
