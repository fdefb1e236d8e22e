/*
 * Checks the plug-in's mob drops: a pillager killed by a player pays two to eight coins into the
 * inventory, one that dies with no player's hand pays nothing, and the ender dragon always drops
 * exactly one core item.
 */
package org.example.Global.GameChanges.MobChanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class MobDropsTest extends MobTest {

    @Test
    void aPillagerKilledByAPlayerPaysCoinsIntoHisInventory() {
        Player steve = op("Steve");
        run("spawn pillager 2 64 0");
        killBy(steve, mob("Pillager"));
        // getContents has null for empty slots, so those are filtered out before counting by name.
        int coins = count(java.util.Arrays.asList(steve.getInventory().getContents()).stream()
                .filter(s -> s != null).toList(), "Галька.");
        assertTrue(coins >= 2 && coins <= 8, "coins " + coins);
        // A pillager that dies with no player's hand in it pays nothing.
        run("spawn pillager 2 64 0");
        run("kill " + mob("Pillager").getEntityId());
        // The kill with no player involved leaves the coin count unchanged.
        assertEquals(coins, count(java.util.Arrays.asList(steve.getInventory().getContents()).stream()
                .filter(s -> s != null).toList(), "Галька."));
    }

    @Test
    void theDragonAlwaysLeavesTheCoreOfFlight() {
        run("spawn ender_dragon 0 80 0");
        run("kill " + mob("Ender Dragon").getEntityId());
        assertEquals(1, count(drops(), "Ядро полёта"));
    }
}
