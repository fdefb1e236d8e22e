/*
 * Covers the zombie command from the console. Add marks the player as infected: after a tick the
 * player wears a tagged head and has weakness, and the player's UUID is written to
 * zombie_players.yml. Remove tells the player and drops the UUID from that file. Unknown names,
 * removing an uninfected player, adding twice and an unknown subcommand each get their own reply.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class ZombieCommandTest extends PluginTest {

    /**
     * Reads the file afresh on each call, so every check sees what is on disk at that moment.
     */
    private String zombieFile() throws Exception {
        return Files.readString(new File(plugin.getDataFolder(), "zombie_players.yml").toPath());
    }

    @Test
    void zombieAddInfectsThePlayerAndRemoveTakesThemOffTheList() throws Exception {
        Player steve = join("Steve");
        // One tick passes before the checks, since the helmet and the effect are expected after a
        // server tick.
        run("/zombie add Steve", "tick 1");
        assertSaw("[console] §aИгрок заражён.");
        assertSaw("[Steve] §2Вы заражены...");
        ItemStack head = steve.getInventory().getHelmet();
        // The head is recognised by a byte of 1 stored under the plugin's zombie_infection_head
        // key.
        assertEquals((byte) 1, head.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "zombie_infection_head"), PersistentDataType.BYTE));
        assertTrue(steve.hasPotionEffect(PotionEffectType.WEAKNESS));
        // The UUID in the file shows that the infection is stored, not only applied to the online
        // player.
        assertTrue(zombieFile().contains(steve.getUniqueId().toString()));

        run("/zombie remove Steve");
        assertSaw("[Steve] §7Вы больше не заражены.");
        assertFalse(zombieFile().contains(steve.getUniqueId().toString()));
    }

    @Test
    void unknownPlayerAndRepeatedChangesGetTheirErrors() {
        join("Steve");
        // The remove fails because Steve is not yet infected, and the second add fails because the
        // one before it succeeded. Cure is answered with the usage line.
        run("/zombie add Ghost", "/zombie remove Steve", "/zombie add Steve", "/zombie add Steve", "/zombie cure Steve");
        assertSaw("[console] §cИгрок не найден.");
        assertSaw("[console] §cИгрок не заражён.");
        assertSaw("[console] §cИгрок уже заражён.");
        assertSaw("[console] §e/zombie <add|remove> <player>");
    }
}
