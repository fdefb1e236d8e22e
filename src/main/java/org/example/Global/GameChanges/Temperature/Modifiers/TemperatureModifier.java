/*
 * Gives one source's signed temperature change for a player; positive warms, negative cools.
 */
package org.example.Global.GameChanges.Temperature.Modifiers;

import org.bukkit.entity.Player;

public interface TemperatureModifier {
    double getTemperatureChange(Player player);
}
