/*
 * Warms a player by 0.1 whenever their current world's environment is the Nether. It returns zero
 * in every other dimension.
 */
package org.example.Global.GameChanges.Temperature.Modifiers.PositionModifier;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;

public class NetherModifier implements TemperatureModifier {
    @Override
    public double getTemperatureChange(Player player) {
        if (player.getWorld().getEnvironment() == World.Environment.NETHER) {
            return 0.1;
        }
        return 0;
    }
}
