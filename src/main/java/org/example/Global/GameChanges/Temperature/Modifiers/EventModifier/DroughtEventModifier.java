/*
 * Adds a flat 0.1 of warming while the drought event reports active, whatever the player's
 * position. Otherwise it contributes nothing.
 */
package org.example.Global.GameChanges.Temperature.Modifiers.EventModifier;

import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;
import org.example.Main;

public class DroughtEventModifier implements TemperatureModifier {

    @Override
    public double getTemperatureChange(Player player) {
        if (Main.getInstance().getDrought().isActive()){
            return 0.1;
        }
        return 0.0;
    }
}
