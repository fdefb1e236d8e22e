package org.bukkit.block.data;

// Stand-in for the server API: BlockData, the data of a block beyond its type.

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
