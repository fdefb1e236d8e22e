package org.example.Global.GameChanges.Temperature.Modifiers.PositionModifier;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;

/**
 * Cools a player who stands under open sky while their world has a storm: -0.05 in rain or snow
 * and -0.1 in a thunderstorm. Under a roof, without a storm, and in the Nether and the End it
 * returns 0.
 */
public class WeatherModifier implements TemperatureModifier {
    @Override
    public double getTemperatureChange(Player player) {
        World world = player.getWorld();
        // The Nether and the End have no weather of their own, whatever the storm flag says.
        if (world.getEnvironment() == World.Environment.NETHER || world.getEnvironment() == World.Environment.THE_END) {
            return 0;
        }
        if (!world.hasStorm()) {
            return 0;
        }

        // Open sky means no block above the player's feet, i.e. the highest block in the column
        // lies below them.
        Location location = player.getLocation();
        if (world.getHighestBlockYAt(location.getBlockX(), location.getBlockZ()) >= location.getBlockY()) {
            return 0;
        }

        if (world.isThundering()) {
            return -0.1;
        }
        return -0.05;
    }
}
