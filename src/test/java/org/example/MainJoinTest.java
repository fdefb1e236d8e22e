/*
 * Checks the join flow and what survives a restart. A first join hands out the kit items, the belt
 * recipe and the explorer root advancement, and sets the tab name and sidebar. The first test then
 * stops the console, reads the data files and restarts. It joins again to show that level,
 * faction, items and advancement state come back. Other tests cover the 40-tick sidebar refresh
 * and the kit being given on the first join only.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MainJoinTest extends PluginTest {

    @Test
    void joinGivesKitAdvancementSidebarAndTabNameAndARestartKeepsLevelItemsAndAdvancements() {
        Player steve = join("Steve");
        assertNotNull(find(steve, "Ремень для аксессуаров"));
        assertNotNull(find(steve, "Зеркало?"));
        assertNotNull(find(steve, "Кристалл возвращения"));
        assertNotNull(find(steve, "Кристалл привязи"));
        assertTrue(steve.hasDiscoveredRecipe(new NamespacedKey(plugin, "acs_belt")));
        assertTrue(steve.getAdvancementProgress(Bukkit.getAdvancement(new NamespacedKey("eclipse", "explorer_root"))).isDone());
        run("Steve status");
        assertSaw("[Steve] [status] list name §a[Lv. 0] §fSteve");
        assertTrue(steve.getScoreboard().getEntries().contains("§6Ник: §fSteve"));

        run("/faction set Steve light", "/faction level Steve 4");
        // Experience is recorded before quitting; an equal value after the restart shows that the
        // root advancement did not pay experience a second time.
        int xp = plugin.getLevelManager().getPlayerLevel(steve.getUniqueId()).getExperience();
        run("quit Steve");
        console.stop();
        String uuid = steve.getUniqueId().toString();
        // The YAML files are read after the console stop and must hold level 4 and faction LIGHT
        // under the player's UUID, plus a fishing level entry.
        YamlConfiguration levels = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "playerdata.yml"));
        assertEquals(4, levels.getInt("players." + uuid + ".level"));
        assertEquals("LIGHT", levels.getString("players." + uuid + ".faction"));
        YamlConfiguration fishing = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "fishingdata.yml"));
        assertTrue(fishing.isSet("players." + uuid + ".level"));

        restart();
        steve = join("Steve");
        // Level 4 with the light faction shows the name in §b, where the factionless level 0 name
        // was §f.
        assertEquals("§a[Lv. 4] §bSteve", steve.getPlayerListName());
        assertNotNull(find(steve, "Ремень для аксессуаров"), "he keeps his items");
        assertEquals(xp, plugin.getLevelManager().getPlayerLevel(steve.getUniqueId()).getExperience(), "no root advancement again");
    }

    @Test
    void sidebarIsRefreshedEveryFortyTicks() {
        Player steve = join("Steve");
        // The level changes at once, but the sidebar still shows 0 after 39 ticks; the 40th tick
        // redraws it.
        run("/faction level Steve 4", "tick 39");
        assertTrue(steve.getScoreboard().getEntries().contains("§6Ур.: §f0"));
        run("tick 1");
        assertTrue(steve.getScoreboard().getEntries().contains("§6Ур.: §f4"));
        assertFalse(steve.getScoreboard().getEntries().contains("§6Ур.: §f0"));
    }

    @Test
    void theKitComesOnlyOnTheFirstJoin() {
        Player steve = join("Steve");
        // Emptying the inventory before rejoining means a belt found after the second join could
        // only come from a new kit.
        steve.getInventory().clear();
        run("quit Steve");
        join("Steve");
        assertNull(find(steve, "Ремень для аксессуаров"));
    }

}
