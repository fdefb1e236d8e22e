package org.example.Global.GameChanges.Temperature.Modifiers.EquipmentModifier;

import org.bukkit.entity.Player;
import org.example.Global.GameChanges.Temperature.Modifiers.TemperatureModifier;
import org.example.Items.Equipable.Accessory.AccessoryList.AshAccessory.TemperatureAmulet;
import org.example.Items.Equipable.Accessory.Belt.BeltItem;
import org.example.Main;

/**
 * Pushes the player's temperature back toward the 34–36 band by 0.1 per call while the amulet is
 * active.
 */
public class TemperatureAmuletModifier implements TemperatureModifier {
    @Override
    public double getTemperatureChange(Player player) {
        // Create belt instance
        BeltItem belt = new BeltItem(Main.getInstance());
        
        // Create amulet instance and check if active
        TemperatureAmulet amulet = new TemperatureAmulet(Main.getInstance(), belt);
        if (amulet.isActive(player)) {
            // If player is too hot (>=36), make them cooler
            if (Main.getInstance().getTemperatureManager().getPlayerTemperature(player.getUniqueId()) >= 36) {
                return -0.1;
            }
            // If player is too cold (<=34), make them warmer
            else if (Main.getInstance().getTemperatureManager().getPlayerTemperature(player.getUniqueId()) <= 34) {
                return 0.1;
            }
        }
        return 0.0; // No effect if the amulet is not active or the temperature is in range
    }
}
