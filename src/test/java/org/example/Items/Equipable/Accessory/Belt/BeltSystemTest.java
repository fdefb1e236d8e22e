/*
 * Tests the accessory belt, a nine-slot menu opened from the kit belt a player joins with.
 * Accessories put into it are saved to playeraccessories.yml under the player's UUID and slot
 * number, and anything that is not an accessory is turned away. stored reloads that file on every
 * call, so the assertions see what the plugin has written to disk. Clicks use raw slot numbers,
 * where the belt takes 0 to 8 and the hotbar follows at 36.
 */
package org.example.Items.Equipable.Accessory.Belt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Out;

class BeltSystemTest extends PluginTest {

    /** The raw slot of a hotbar slot under the 9-slot belt. */
    private static final int HOTBAR = 36;

    private String stored(Player p, int slot) {
        File file = new File(plugin.getDataFolder(), "playeraccessories.yml");
        // Reads players.<uuid>.accessories.<slot>, which is null when the key is missing.
        return YamlConfiguration.loadConfiguration(file).getString("players." + p.getUniqueId() + ".accessories." + slot);
    }

    @Test
    void accessoriesGoIntoTheKitBeltStayThereAcrossOpeningsAndComeOut() {
        Player steve = join("Steve");
        steve.setOp(true);
        steve.closeInventory();
        assertNotNull(find(steve, "Ремень для аксессуаров"));
        run("Steve /item accessory nature_ring");
        // first(ItemStack) finds the slot holding a stack equal to the found ring.
        int ring = steve.getInventory().first(find(steve, "Кольцо природного духа"));
        run("Steve use");
        assertEquals("§6Ремень аксессуаров", steve.getOpenInventory().getTitle());
        // A plain click picks the ring up, the next one puts it into the belt's first slot.
        run("Steve click " + (HOTBAR + ring), "Steve click 0", "Steve close");
        // After closing, the ring's id is stored under slot 0.
        assertEquals("nature_ring", stored(steve, 0));

        run("Steve use");
        // Opening the belt leaves what it holds stored.
        assertEquals("nature_ring", stored(steve, 0));
        ItemStack shown = steve.getOpenInventory().getTopInventory().getItem(0);
        assertNotNull(shown);
        // Picked up and left on the cursor, it goes back into the inventory when the belt closes.
        run("Steve click 0", "Steve close");
        // Taking the ring out and closing removes the stored entry, and the ring is back in the
        // inventory.
        assertNull(stored(steve, 0));
        assertNotNull(find(steve, "Кольцо природного духа"));
    }

    @Test
    void theBeltRefusesWhatIsNotAnAccessoryOnce() {
        Player steve = join("Steve");
        steve.setOp(true);
        steve.closeInventory();
        run("Steve give dirt", "Steve use");
        int dirt = steve.getInventory().first(org.bukkit.Material.DIRT);
        Out.clear();
        run("Steve click " + (HOTBAR + dirt) + " shift");
        // Exactly one refusal line is recorded for the single shift-click.
        assertEquals(1, Out.LINES.stream().filter(l -> l.contains("В ремень можно положить только аксессуары!")).count());
        // The refused dirt stays in its hotbar slot.
        assertEquals(org.bukkit.Material.DIRT, steve.getInventory().getItem(dirt).getType());
    }

    @Test
    void aPlainClickPicksDirtUpWhichTheBeltRefusesAndWhichComesBackOnClose() {
        Player steve = join("Steve");
        steve.closeInventory();
        run("Steve give dirt", "Steve use");
        int dirt = steve.getInventory().first(org.bukkit.Material.DIRT);
        // The first click lifts the dirt onto the cursor, and the second tries to drop it into
        // belt slot 0.
        run("Steve click " + (HOTBAR + dirt), "Steve click 0");
        assertSaw("В ремень можно положить только аксессуары!");
        assertNull(steve.getOpenInventory().getTopInventory().getItem(0));
        run("Steve close");
        // Closing returns the dirt from the cursor to the same hotbar slot.
        assertEquals(org.bukkit.Material.DIRT, steve.getInventory().getItem(dirt).getType());
    }
}
