/*
 * Sets a player's sanity to 57 through the sanity system, then expects the sanity command to
 * report that same number back to the player.
 */
package org.example.Manager.Commands;

import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class SanityCommandTest extends PluginTest {

    @Test
    void sanityTellsThePlayerTheirSanity() {
        Player steve = join("Steve");
        plugin.getSanitySystem().setSanity(steve, 57);
        run("Steve /sanity");
        assertSaw("[Steve] §7Ваш рассудок: §b57");
    }
}
