/*
 * Tests the op-only /gods command: building the eclipse altar at the player's block, giving the
 * destroyer tool and saving a death spawn. It also covers the errors for bad spawn types and
 * actions. Results are read from the world, config.yml, the item's persistent data and
 * SpawnMirror.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.example.Global.Teleports.SpawnMirror;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import java.io.File;

class GodsManagerTest extends PluginTest {

    @Test
    void godsCreatesTheAltarGivesTheDestroyerAndSetsASpawn() {
        Player steve = join("Steve");
        steve.setOp(true);
        // Moving to 20 64 -7 first makes that spot the altar block, the coordinates saved in
        // config and the death spawn.
        run("Steve move 20 64 -7", "Steve /gods create", "Steve /gods destroyer", "Steve /gods setspawn death");

        assertEquals(Material.MAGMA_BLOCK, steve.getWorld().getBlockAt(20, 64, -7).getType());
        assertSaw("[Steve] §6Затмение создано и сохранено здесь: 20, 64, -7");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        assertEquals(20, config.getInt("eclipse.x"));
        assertEquals("world", config.getString("eclipse.world"));

        ItemStack destroyer = find(steve, "уничтожитель затмения");
        // The destroyer is marked by byte 1 under the eclipse_destroyer key.
        assertEquals((byte) 1, destroyer.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "eclipse_destroyer"), PersistentDataType.BYTE));

        Location death = SpawnMirror.loadDeathSpawnLocation();
        assertNotNull(death);
        assertEquals(20, death.getBlockX());
        assertEquals(-7, death.getBlockZ());
        assertSaw("[Steve] §aСпавн death установлен: 20, 64, -7");
    }

    @Test
    void unknownToolOrSpawnTypeGetsItsError() {
        Player steve = join("Steve");
        steve.setOp(true);
        // All three commands fail, so the death spawn stays unset.
        run("Steve /gods setspawn nether", "Steve /gods setspawn", "Steve /gods burn");
        assertSaw("[Steve] §cНеизвестный тип спавна: nether");
        assertSaw("[Steve] §cИспользование: /gods setspawn <main|death|light|stranger>");
        assertSaw("[Steve] §cНеизвестное действие: burn");
        assertEquals(null, SpawnMirror.loadDeathSpawnLocation());
    }
}
