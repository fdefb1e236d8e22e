/*
 * Checks that natural phantom spawns are blocked while a phantom spawned without the natural flag
 * stays alive.
 */
package org.example.Global.GameChanges.MobChanges;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class phantomSpawnTest extends MobTest {

    @Test
    void naturalPhantomsNeverAppearWhileSummonedOnesDo() {
        run("spawn phantom 0 90 0 natural");
        assertNull(mob("Phantom"));
        run("spawn phantom 0 90 0");
        assertFalse(mob("Phantom").isDead());
    }
}
