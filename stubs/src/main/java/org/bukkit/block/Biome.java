package org.bukkit.block;

// Stand-in for the server API: Biome, the biomes the plug-in and the stand-in's worlds use.

import java.util.Locale;
import org.bukkit.NamespacedKey;

public enum Biome {
    PLAINS,
    SWAMP,
    NETHER_WASTES,
    THE_END;

    /** minecraft:<lower-case name>, e.g. minecraft:plains. */
    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
    }
}
