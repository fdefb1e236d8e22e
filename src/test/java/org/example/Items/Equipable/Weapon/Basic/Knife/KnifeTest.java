/*
 * Crafts a stone knife and checks that its critical hits add 2 damage on top of a plain hit. The
 * test gives the three ingredients, crafts them, and then strikes a husk over and over, putting
 * its health back to 20 before each blow. It sorts each measured loss into plain or critical by
 * whether the crit message appeared. It needs one loss of each kind before it can compare them.
 */
package org.example.Items.Equipable.Weapon.Basic.Knife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class KnifeTest extends PluginTest {

    @Test
    void craftedKnifeSometimesCritsForTwoMore() {
        Player steve = join("Steve");
        steve.closeInventory();
        steve.getInventory().clear();
        // After the clear, the nugget, cobblestone and stick fill slots 0, 1 and 2. The nine craft
        // cells name those slots, or '-' for an empty cell, so they stack down the left column.
        run("Steve give iron_nugget", "Steve give cobblestone", "Steve give stick", "Steve craft 0 - - 1 - - 2 - -");
        assertNotNull(find(steve, "Каменный кинжал"));
        LivingEntity husk = (LivingEntity) steve.getWorld().spawnEntity(steve.getLocation().clone().add(2, 0, 0), EntityType.HUSK);
        // One hit in twenty crits: hit until both kinds are seen.
        double normal = -1, crit = -1;
        // The 1000-try cap keeps the loop finite. At one crit in twenty, the chance of never
        // seeing a crit is (19/20)^1000, which is negligible.
        for (int i = 0; i < 1000 && (crit < 0 || normal < 0); i++) {
            husk.setHealth(20);
            run("Steve attack " + husk.getEntityId());
            boolean crits = saw("Критический урон кинжалом!");
            // Out is cleared after each check so the next saw() sees only the next attack's
            // messages.
            standin.Out.clear();
            if (crits) crit = 20 - husk.getHealth(); else normal = 20 - husk.getHealth();
        }
        // Base 1 and the stone knife's 3.
        assertEquals(4, normal, 1e-9);
        // With a plain hit of 4, a crit must take 6.
        assertEquals(normal + 2, crit, 1e-9);
    }
}
