/*
 * Holds a fixed list of nine modifier instances, created once in the constructor, and reports
 * their combined effect on a player. TemperatureSystem calls getTotalTemperatureChange on every
 * update run and adds the result to the player's stored temperature before the biome effect and
 * clamping.
 */
package org.example.Global.GameChanges.Temperature;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.BlocksModifier.FireModifier;
import org.example.Global.GameChanges.Temperature.Modifiers.BlocksModifier.WaterModifier;
import org.example.Global.GameChanges.Temperature.Modifiers.EquipmentModifier.CoolingAccessoryModifier;
import org.example.Global.GameChanges.Temperature.Modifiers.EquipmentModifier.HeatingAmuletModifier;
import org.example.Global.GameChanges.Temperature.Modifiers.EquipmentModifier.TemperatureAmuletModifier;
import org.example.Global.GameChanges.Temperature.Modifiers.EventModifier.DroughtEventModifier;
import org.example.Global.GameChanges.Temperature.Modifiers.EventModifier.FreezeEventModifier;
import org.example.Global.GameChanges.Temperature.Modifiers.PositionModifier.NetherModifier;
import org.example.Global.GameChanges.Temperature.Modifiers.PositionModifier.WeatherModifier;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;

public class TemperatureModifierManager {
    private final List<TemperatureModifier> modifiers = new ArrayList<>();

    /**
     * A new modifier takes part in the total as soon as it is added to this list.
     */
    public TemperatureModifierManager() {
        // Регистрируем все модификаторы
        modifiers.add(new WaterModifier());
        modifiers.add(new FireModifier());
        modifiers.add(new NetherModifier());
        modifiers.add(new WeatherModifier());
        modifiers.add(new CoolingAccessoryModifier());
        modifiers.add(new HeatingAmuletModifier());
        modifiers.add(new TemperatureAmuletModifier());
        modifiers.add(new FreezeEventModifier());
        modifiers.add(new DroughtEventModifier());
    }

    /**
     * Every registered modifier is asked on each call and the results are added together, so
     * registration order does not change the total. A modifier that returns 0 has no effect.
     */
    public double getTotalTemperatureChange(Player player) {
        return modifiers.stream()
                .mapToDouble(mod -> mod.getTemperatureChange(player))
                .sum();
    }
}
