/*
 * Warms the player when any fire, lava, campfire or soul campfire block lies in a box around the
 * block at their feet, with the amount picked from the biome's key. The first heat source found
 * ends the scan, so one source and many give the same result.
 */
package org.example.Global.GameChanges.Temperature.Modifiers.BlocksModifier;

import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;

public class FireModifier implements TemperatureModifier {
    /**
     * The box covers dx and dz from -5 to 5 and dy from -1 to 1, which is 11 by 11 by 3, or 363
     * blocks checked per call when no source is found.
     */
    private static final int HORIZONTAL_RADIUS = 5;
    private static final int VERTICAL_RADIUS = 1;

    @Override
    public double getTemperatureChange(Player player) {
        Block baseBlock = player.getLocation().getBlock();
        Biome biome = baseBlock.getBiome();
        String biomeKey = biome.getKey().getKey();

        // Check blocks in a 3D area around the player
        for (int dx = -HORIZONTAL_RADIUS; dx <= HORIZONTAL_RADIUS; dx++) {
            for (int dz = -HORIZONTAL_RADIUS; dz <= HORIZONTAL_RADIUS; dz++) {
                for (int dy = -VERTICAL_RADIUS; dy <= VERTICAL_RADIUS; dy++) {
                    Block checkBlock = baseBlock.getRelative(dx, dy, dz);
                    Material type = checkBlock.getType();

                    if (type == Material.FIRE || type == Material.LAVA ||
                            type == Material.CAMPFIRE || type == Material.SOUL_CAMPFIRE) {

                        // "hot" and "warm" are tested before "cold", so a key matching both gets
                        // 0.1. Cold biomes get the largest boost, 0.5.
                        if (biomeKey.contains("hot") || biome.getKey().getKey().contains("warm")) {
                            return 0.1;
                        } else if (biomeKey.contains("cold")) {
                            return 0.5;
                        } else {
                            return 0.025;
                        }
                    }
                }
            }
        }

        return 0.0;
    }
}
