package org.bukkit.block;

// Stand-in for the server API: BlockState, a snapshot of a block's type.

import org.bukkit.Material;

public interface BlockState {
    Material getType();

    Block getBlock();
}
