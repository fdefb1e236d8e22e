package org.example.Global.GameChanges.MobChanges;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

import standin.Entities;

class phantomSpawnTest extends MobTest {

    @Test
    void naturalPhantomsNeverAppearWhileSummonedOnesDo() {
        Entity natural = Entities.spawn(new Location(world(), 0, 90, 0), EntityType.PHANTOM, SpawnReason.NATURAL, null);
        assertTrue(natural.isDead());
        run("spawn phantom 0 90 0");
        assertFalse(mob("Phantom").isDead());
    }
}
