/*
 * Tests the homes menu. Two homes are stored directly through HomeStorage, then /homes opens a
 * menu where a left click selects a home and saves the choice to homes.yml. Deleting a home needs
 * a destruction crystal and two right clicks.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Global.Teleports.Homes.HomeStorage;
import org.example.Global.Teleports.Homes.HomesGUI;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class HomesGuiCommandTest extends PluginTest {

    private Player steveWithHomes() {
        Player steve = join("Steve");
        UUID uuid = steve.getUniqueId();
        // The menu lists homes in the order added, so дом is slot 0 and шахта slot 1.
        HomeStorage.addHome(uuid, new HomeStorage.Home("дом", "world", 10, 64, 10));
        HomeStorage.addHome(uuid, new HomeStorage.Home("шахта", "world", -40, 20, 5));
        return steve;
    }

    private int count(Player player, String name) {
        // Sums stack amounts of items whose display name contains the text, so colored names still
        // count.
        int n = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.hasItemMeta() && item.getItemMeta().getDisplayName().contains(name)) n += item.getAmount();
        }
        return n;
    }

    @Test
    void homesMenuListsTheHomesAndALeftClickSelectsOne() throws Exception {
        Player steve = steveWithHomes();
        run("Steve /homes");
        assertEquals("§6Ваши дома", steve.getOpenInventory().getTitle());
        assertEquals("§bшахта", steve.getOpenInventory().getTopInventory().getItem(1).getItemMeta().getDisplayName());
        run("Steve click 1");
        assertSaw("[Steve] §aВыбран дом: шахта");
        assertEquals("шахта", HomeStorage.getSelectedHome(steve.getUniqueId()));
        String saved = Files.readString(new File(plugin.getDataFolder(), "homes.yml").toPath());
        assertTrue(saved.contains("selected:") && saved.contains(": шахта"), saved);
    }

    @Test
    void deletingAHomeTakesTwoRightClicksAndADestructionCrystal() {
        Player steve = steveWithHomes();
        run("Steve /homes", "Steve click 0 right");
        // Without a destruction crystal the first right click is refused.
        assertSaw("[Steve] §cДля удаления дома нужен Кристалл разрушения.");

        steve.getInventory().addItem(HomesGUI.createDestroyCrystal());
        int bindingCrystals = count(steve, "Кристалл привязи");
        run("Steve click 0 right");
        assertSaw("Повторите правый клик на доме 'дом'");
        // The first right click with a crystal only asks to confirm; both homes remain.
        assertEquals(2, HomeStorage.getHomes(steve.getUniqueId()).size());
        run("Steve click 0 right");
        assertSaw("[Steve] §cДом 'дом' удалён.");
        assertEquals(1, HomeStorage.getHomes(steve.getUniqueId()).size());
        // The crystal is used up by the deletion.
        assertNull(find(steve, "Кристалл разрушения"));
        // The last destruction crystal is exchanged for a binding crystal.
        assertEquals(bindingCrystals + 1, count(steve, "Кристалл привязи"));
    }
}
