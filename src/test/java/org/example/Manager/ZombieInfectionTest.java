/*
 * Checks the zombie infection over a player's life. An infected player gets weakness and the
 * tagged zombie head back after rejoining and after respawning, and the head moves a worn helmet
 * into the inventory. Daylight under open sky sets an infected player on fire. A cured player gets
 * neither back on rejoin. assertInfected ties the checks together: weakness at amplifier 1, plus a
 * zombie head carrying the plugin's zombie_infection_head byte.
 */
package org.example.Manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class ZombieInfectionTest extends PluginTest {

    @Test
    void anInfectedPlayerGetsWeaknessAndTheHeadAgainOnJoinAndRespawn() {
        Player steve = join("Steve");
        run("/zombie add Steve", "quit Steve");
        // Both the effect and the helmet are stripped while the player is offline, so anything
        // seen after the rejoin must come from the join handling.
        steve.removePotionEffect(PotionEffectType.WEAKNESS);
        steve.getInventory().setHelmet(null);
        run("join Steve", "tick 1");
        assertInfected(steve);

        // 100 damage kills the player, and two ticks are run before the state is checked again
        // after respawn.
        steve.damage(100);
        run("tick 2");
        assertInfected(steve);
    }

    @Test
    void theZombieHeadPutsTheWornHelmetBackInTheInventory() {
        Player steve = join("Steve");
        steve.getInventory().setHelmet(new ItemStack(Material.DIAMOND_HELMET));
        run("/zombie add Steve", "tick 1");
        // The diamond helmet is found in the inventory, not lost, once the head takes its place.
        assertTrue(steve.getInventory().contains(Material.DIAMOND_HELMET));
    }

    @Test
    void daylightUnderOpenSkySetsTheInfectedOnFire() {
        Player steve = join("Steve");
        // The move event is checked where the player stands before the step.
        run("/zombie add Steve", "time 14000", "Steve move 3 64 0");
        assertEquals(0, steve.getFireTicks());
        // Stone at y 70 above block 3, 0 shades the spot this step starts from, so there is no
        // fire even at time 1000.
        run("time 1000", "setblock 3 70 0 stone", "Steve move 3.5 64 0.5");
        assertEquals(0, steve.getFireTicks());
        // The first step starts from 3.5, 0.5, still under the stone. Only the step starting at x
        // 5, in open daylight, sets 160 fire ticks.
        run("Steve move 5 64 0", "Steve move 6 64 0");
        assertEquals(160, steve.getFireTicks());
    }

    @Test
    void aCuredPlayerLosesWeaknessAndTheHeadAndIsLeftAloneOnJoin() {
        Player steve = join("Steve");
        // Curing after the tick lets the head be put on first, so the removal of both the head and
        // weakness is really checked.
        run("/zombie add Steve", "tick 1", "/zombie remove Steve");
        assertNull(steve.getPotionEffect(PotionEffectType.WEAKNESS));
        assertNull(steve.getInventory().getHelmet());
        run("quit Steve", "join Steve", "tick 1");
        assertNull(steve.getPotionEffect(PotionEffectType.WEAKNESS));
        assertNull(steve.getInventory().getHelmet());
    }

    private void assertInfected(Player player) {
        assertEquals(1, player.getPotionEffect(PotionEffectType.WEAKNESS).getAmplifier());
        ItemStack head = player.getInventory().getHelmet();
        assertEquals(Material.ZOMBIE_HEAD, head.getType());
        assertTrue(head.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "zombie_infection_head"), PersistentDataType.BYTE));
    }
}
