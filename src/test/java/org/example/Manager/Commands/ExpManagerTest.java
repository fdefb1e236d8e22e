/*
 * Tests /faction from the console: setting faction, level and experience, resetting the faction,
 * and the errors for bad names, numbers and factions. The tab name is checked after the changes.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class ExpManagerTest extends PluginTest {

    @Test
    void factionSetsLevelExperienceAndFactionAndRefreshesTheTabName() {
        Player steve = join("Steve");
        run("/faction set Steve light", "/faction level Steve 3", "/faction exp set Steve 7000", "/faction exp add Steve 600");
        assertSaw("[console] §aФракция игрока Steve: §bХранитель света");
        // 7000 + 600 passes the 7500 needed at level 3, leaving 100.
        assertSaw("[console] §7Уровень: 4, опыт: 100");
        // The LIGHT faction colors the name §b after the level prefix.
        assertEquals("§a[Lv. 4] §bSteve", steve.getPlayerListName());
        assertEquals("LIGHT", plugin.getLevelManager().getFaction(steve.getUniqueId()));
    }

    @Test
    void resetClearsTheFactionAndOpensTheChoiceMenu() {
        Player steve = join("Steve");
        run("/faction set Steve death", "/faction reset Steve");
        assertNull(plugin.getLevelManager().getFaction(steve.getUniqueId()));
        assertEquals("§eВыбери свою фракцию", steve.getOpenInventory().getTitle());
        // After the reset the tab name returns to the factionless §f at level 0.
        assertEquals("§a[Lv. 0] §fSteve", steve.getPlayerListName());
    }

    @Test
    void unknownPlayerBadNumberAndUnknownFactionGetTheirErrors() {
        Player steve = join("Steve");
        // Ste does not match Steve, so no faction is set; x and -5 are both rejected as numbers
        // and water is no faction, so level stays 0 and the faction null.
        run("/faction level Alex 3", "/faction set Ste death", "/faction level Steve x", "/faction exp add Steve -5", "/faction set Steve water");
        assertSaw("[console] §cИгрок не найден.");
        assertSaw("[console] §cНеверное число: x");
        assertSaw("[console] §cНеверное число: -5");
        assertSaw("[console] §cНеизвестная фракция: water");
        assertEquals(0, plugin.getLevelManager().getPlayerLevel(steve.getUniqueId()).getLevel());
        assertNull(plugin.getLevelManager().getFaction(steve.getUniqueId()));
    }
}
