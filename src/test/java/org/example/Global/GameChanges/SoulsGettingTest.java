/*
 * Checks that bone meal used on a block that takes it sometimes gives a nature soul, and only once
 * a day.
 */
package org.example.Global.GameChanges;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.entity.Player;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

import standin.Out;

class SoulsGettingTest extends MobTest {

    @Test
    void boneMealOnABlockSometimesGivesANatureSoulOnceADay() {
        Player steve = op("Steve");
        run("Steve give bone_meal 64");
        // Stone takes no bone meal, so it gives no roll.
        for (int i = 0; i < 300; i++) run("Steve use 3 62 3");
        // The 300 uses on stone cost no bone meal, so the stack stays at 64.
        assertEquals(64, steve.getInventory().getItemInMainHand().getAmount());
        assertFalse(saw("Вы получили Душу Природы!"));
        // Each try hands over one bone meal, so a try never fails for want of it.
        for (int i = 0; i < 1000 && !saw("Вы получили Душу Природы!"); i++) run("Steve give bone_meal 1", "Steve use 3 63 3");
        assertEquals(1, count(drops(), "Природная душа"));
        for (int i = 0; i < 300; i++) run("Steve give bone_meal 1", "Steve use 3 63 3");
        // Across all output, the soul message appears once, and the 300 further tries drop
        // nothing.
        assertEquals(1, Out.LINES.stream().filter(l -> l.contains("Вы получили Душу Природы!")).count());
        assertEquals(0, drops().size());
    }
}
