package org.example.Global.GameChanges.Temperature.Modifiers.EquipmentModifier;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;
import org.example.Items.Equipable.Accessory.AccessoryList.GoldAccessory.HeatingAmulet;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Main;

/**
 * Warms the player while the heating amulet is active: 0.1 normally and 0.15 in the Nether.
 */
public class HeatingAmuletModifier implements TemperatureModifier {
    @Override
    public double getTemperatureChange(Player player) {
        // Create belt instance
        BeltItem belt = new BeltItem(Main.getInstance());
        
        // Create amulet instance and check if active
        HeatingAmulet heatingAmulet = new HeatingAmulet(Main.getInstance(), belt);
        // A new belt and amulet are built on every call. Only the active check decides the result.
        if (heatingAmulet.isHeatingAmuletActive(player)) {
            // Nether makes the heating effect stronger
            if (player.getWorld().getEnvironment() == World.Environment.NETHER) {
                return 0.15; // Stronger heating in the Nether
            }
            return 0.1; // Regular heating in other dimensions
        }
        return 0.0; // No effect if the amulet is not active
    }
}
