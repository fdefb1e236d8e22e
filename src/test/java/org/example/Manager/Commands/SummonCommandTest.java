/*
 * Checks the summon command for the miniboss, boss and mob kinds. A known mini-boss name spawns a
 * named mob with its own health at the sender's block position. An unknown name of any kind prints
 * a kind-specific error and spawns nothing.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class SummonCommandTest extends PluginTest {

    /**
     * Collects every living entity except players, so the summoner himself is never counted as a
     * summoned mob.
     */
    private List<LivingEntity> mobs(Player player) {
        return player.getWorld().getLivingEntities().stream().filter(e -> !(e instanceof Player)).toList();
    }

    @Test
    void summonSpawnsTheNamedMiniBossAtTheSender() {
        Player steve = join("Steve");
        steve.setOp(true);
        // Moving first puts the sender at 30, 64, -12, so the block coordinates checked below show
        // that the mob appears where the sender stands.
        run("Steve move 30 64 -12", "Steve /summon miniboss ent");
        assertSaw("[Steve] §aВы призывали энта!");
        LivingEntity ent = mobs(steve).get(0);
        assertEquals("§2§lЭнт", ent.getCustomName());
        assertEquals(250.0, ent.getHealth());
        assertEquals(30, ent.getLocation().getBlockX());
        assertEquals(-12, ent.getLocation().getBlockZ());
    }

    @Test
    void unknownNamesGetTheirErrors() {
        Player steve = join("Steve");
        steve.setOp(true);
        run("Steve /summon miniboss dragon", "Steve /summon boss dragon", "Steve /summon mob dragon");
        assertSaw("[Steve] §cНеизвестный мини-босс: dragon");
        assertSaw("[Steve] §cНеизвестный босс: dragon");
        assertSaw("[Steve] §cНеизвестный моб: dragon");
        assertTrue(mobs(steve).isEmpty());
    }
}
