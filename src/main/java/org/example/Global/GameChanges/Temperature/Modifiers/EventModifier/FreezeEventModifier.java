/*
 * Cools by a flat 0.1 while the freeze event reports active, ignoring where the player stands.
 * Otherwise it returns zero, so it has no effect.
 */
package org.example.Global.GameChanges.Temperature.Modifiers.EventModifier;

import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;
import org.example.Main;

public class FreezeEventModifier  implements TemperatureModifier {

    @Override
    public double getTemperatureChange(Player player) {
        if (Main.getInstance().getFreezeEvent().isActive()){
            return -0.1;
        }
        return 0;
    }
}
