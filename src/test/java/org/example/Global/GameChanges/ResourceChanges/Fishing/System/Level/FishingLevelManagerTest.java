/*
 * Checks that the fishing level and leftover experience are written to fishingdata.yml once the
 * player quits and the server stops, and are read back after a restart.
 */
package org.example.Global.GameChanges.ResourceChanges.Fishing.System.Level;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class FishingLevelManagerTest extends PluginTest {

    @Test
    void fishingLevelIsKeptInFishingdataYmlAcrossARestart() {
        UUID steve = join("Steve").getUniqueId();
        // 4000 XP from level 0: 1000 to level 1, 2500 to level 2, 500 left over.
        plugin.getFishingSystem().addExperience(steve, 4000);
        run("quit Steve");
        // The file is read only after both the quit and the stop.
        console.stop();
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "fishingdata.yml"));
        // Each player's data sits under players.<uuid>.level and players.<uuid>.experience.
        assertEquals(2, data.getInt("players." + steve + ".level"));
        assertEquals(500, data.getInt("players." + steve + ".experience"));

        restart();
        Player again = join("Steve");
        FishingLevel level = plugin.getFishingSystem().getPlayerLevel(again.getUniqueId());
        assertEquals(2, level.getLevel());
        assertEquals(500, level.getExperience());
    }
}
