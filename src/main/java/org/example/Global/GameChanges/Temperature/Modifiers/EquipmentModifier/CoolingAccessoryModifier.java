package org.example.Global.GameChanges.Temperature.Modifiers.EquipmentModifier;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;
import org.example.Items.Equipable.Accessory.AccessoryList.IronAccessory.CoolingAmulet;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Main;

/**
 * Cools the player while the cooling amulet is active: -0.1 normally and -0.15 in the Nether.
 */
public class CoolingAccessoryModifier implements TemperatureModifier {
    @Override
    public double getTemperatureChange(Player player) {
        // Create belt instance
        BeltItem belt = new BeltItem(Main.getInstance());

        // Create amulet instance and check if active
        CoolingAmulet coolingAmulet = new CoolingAmulet(Main.getInstance(), belt);
        // A new belt and amulet are built on every call, so nothing carries over between calls.
        // Only the active check decides the result.
        if (coolingAmulet.isCoolingAmuletActive(player)) {
            // Nether makes the cooling effect stronger
            if (player.getWorld().getEnvironment() == World.Environment.NETHER) {
                return -0.15; // Stronger cooling in the Nether
            }
            return -0.1; // Regular cooling in other dimensions
        }
        return 0.0; // No effect if the amulet is not active
    }
}
