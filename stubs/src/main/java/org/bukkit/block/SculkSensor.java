package org.bukkit.block;

// Stand-in for the server API: SculkSensor, the state of a sculk sensor block.

public interface SculkSensor extends BlockState {
}
