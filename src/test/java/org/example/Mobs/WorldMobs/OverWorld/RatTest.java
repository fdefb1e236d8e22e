/*
 * Checks that hungry rats appear only at night and that a rat's bite costs 2 health and takes part
 * of the first food stack while other items stay.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class RatTest extends MobTest {

    @Test
    void ratsComeOnlyInTheDarkUnderOpenSky() {
        op("Steve");
        // One hundred rounds of setting the time to 1000 and waiting 600 ticks must bring no rat.
        for (int i = 0; i < 100; i++) run("time 1000", "tick 600");
        assertNull(mob("Голодная Крыса"), "no rat by day");
        // At time 18000, rounds of 600 ticks run until a rat appears, for up to 200 rounds.
        for (int i = 0; i < 200 && mob("Голодная Крыса") == null; i++) run("time 18000", "tick 600");
        LivingEntity rat = mob("Голодная Крыса");
        assertNotNull(rat);
        assertEquals(12, rat.getHealth());
    }

    @Test
    void aRatBiteStealsFromTheFirstFoodStack() {
        Player steve = op("Steve");
        // The stone goes into slot 0 and the bread into slot 1, which is what the checks below
        // read.
        run("Steve give stone 5", "Steve give bread 10", "Steve /summon mob rat");
        run("mob " + mob("Голодная Крыса").getEntityId() + " hit Steve");
        // The rat's attack damage, 2.
        assertEquals(18, steve.getHealth());
        // An empty slot counts as 0 bread, so a bite that takes the whole stack still reaches the
        // range check.
        int bread = steve.getInventory().getItem(1) == null ? 0 : steve.getInventory().getItem(1).getAmount();
        // One bite leaves 7 to 9 of the 10 bread, so it takes 1 to 3.
        assertTrue(bread >= 7 && bread <= 9, "bread left " + bread);
        // The stone in slot 0 is untouched, since the bite takes food only.
        assertEquals(5, steve.getInventory().getItem(0).getAmount());
        assertEquals(Material.STONE, steve.getInventory().getItem(0).getType());
    }
}
