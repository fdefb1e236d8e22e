/*
 * Tests PvP tagging: a hit between players of different factions shows both of them a PvP
 * action-bar message and a boss-bar timer, players of the same faction are not tagged, and a
 * tagged player who quits loses all sanity.
 */
package org.example.Lore.Clan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class pvpListenerTest extends PluginTest {

    @Test
    void aHitAcrossFactionsTagsBothWithABossBar() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        run("/faction set Steve death", "/faction set Alex light");
        // Steve is the damager and Alex the victim, and both are expected to be tagged.
        alex.damage(1, steve);
        assertSaw("[Steve] [action bar] §cВы вошли в пвп режим!");
        assertSaw("[Alex] [action bar] §cВы вошли в пвп режим!");
        assertSaw("[Steve] [boss bar] §cPvP: §e");
        assertSaw("[Alex] [boss bar] §cPvP: §e");
    }

    @Test
    void playersOfOneFactionAreNotTagged() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        run("/faction set Steve death", "/faction set Alex death");
        alex.damage(1, steve);
        // No player receives the tag message.
        assertFalse(saw("Вы вошли в пвп режим!"));
    }

    @Test
    void leavingWhileTaggedCostsAllSanity() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        run("/faction set Steve death", "/faction set Alex light");
        alex.damage(1, steve);
        // Alex quits while still tagged from the hit.
        run("quit Alex");
        // Sanity is still readable by UUID after the player has left.
        assertEquals(0, plugin.getSanitySystem().getSanity(alex.getUniqueId()));
    }
}
