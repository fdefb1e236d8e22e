package org.example.Global.GameChanges;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.entity.Player;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

import standin.Out;

class SoulsGettingTest extends MobTest {

    @Test
    void boneMealOnABlockSometimesGivesANatureSoulOnceADay() {
        Player steve = op("Steve");
        run("Steve give bone_meal 64");
        for (int i = 0; i < 1000 && !saw("Вы получили Душу Природы!"); i++) run("Steve use 3 63 3");
        assertEquals(1, count(drops(), "Природная душа"));
        for (int i = 0; i < 300; i++) run("Steve use 3 63 3");
        assertEquals(1, Out.LINES.stream().filter(l -> l.contains("Вы получили Душу Природы!")).count());
        assertEquals(0, drops().size());
    }
}
