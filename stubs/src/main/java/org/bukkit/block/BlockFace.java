package org.bukkit.block;

// Stand-in for the server API: BlockFace, the faces of a block used here, with their offsets.

public enum BlockFace {
    UP(0, 1, 0),
    DOWN(0, -1, 0);

    private final int modX;
    private final int modY;
    private final int modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public int getModX() {
        return modX;
    }

    public int getModY() {
        return modY;
    }

    public int getModZ() {
        return modZ;
    }
}
