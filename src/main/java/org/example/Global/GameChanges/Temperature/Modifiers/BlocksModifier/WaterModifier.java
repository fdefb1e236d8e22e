package org.example.Global.GameChanges.Temperature.Modifiers.BlocksModifier;

import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;

public class WaterModifier implements TemperatureModifier {
    @Override
    public double getTemperatureChange(Player player) {
        Block block = player.getLocation().getBlock();
        // Only the feet block is checked. isLiquid() is also true for lava, so lava is
        // excluded from this cooling branch explicitly.
        if (block.getType() == Material.WATER || (block.isLiquid() && block.getType() != Material.LAVA)) {
            Biome biome = block.getBiome();
            // "cold" is tested first, so a key containing both "cold" and "warm" gets -0.1.
            if (biome.getKey().getKey().contains("cold")) {
                return -0.1;
            } else if (biome.getKey().getKey().contains("hot") || biome.getKey().getKey().contains("warm")) {
                return -0.5;
            } else {
                return -0.025;
            }
        }
        return 0.0;
    }
}
