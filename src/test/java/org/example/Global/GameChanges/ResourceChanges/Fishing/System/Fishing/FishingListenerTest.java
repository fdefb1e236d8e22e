/*
 * Checks that a catch sends the debug message with the item and amount, and that the cod lands in
 * the inventory.
 */
package org.example.Global.GameChanges.ResourceChanges.Fishing.System.Fishing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class FishingListenerTest extends PluginTest {

    @Test
    void aCaughtFishIsReported() {
        Player steve = join("Steve");
        steve.closeInventory();
        run("Steve fish");
        assertSaw("[Steve] §aОтладка: вы поймали COD x1");
        assertTrue(steve.getInventory().contains(Material.COD));
    }
}
