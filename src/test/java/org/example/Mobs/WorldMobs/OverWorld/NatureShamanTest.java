/*
 * Checks where a frog may turn into the nature shaman, only in the swamp and only by day, and then
 * what the shaman does in a fight. It calls a pack of angry wolves, raises a ring of falling
 * leaves when weak that clears without breaking blocks already there, and drops only ent hearts.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class NatureShamanTest extends MobTest {

    @Test
    void onlySwampFrogsByDayMayTurnIntoTheShaman() {
        // Only the column at 5, 5 becomes swamp, so the frogs at 20, 20 stand outside it.
        run("biome 5 5 swamp");
        for (int i = 0; i < 50; i++) run("spawn frog 20 64 20");
        // At time 14000 it is night, so even the frogs spawned in the swamp must not turn.
        run("time 14000");
        for (int i = 0; i < 50; i++) run("spawn frog 5 64 5");
        assertNull(mob("Лесной Шаман"), "neither outside the swamp nor at night");
        run("time 1000");
        // Back to day, frogs in the swamp are spawned until one turns, for up to 300 tries.
        for (int i = 0; i < 300 && mob("Лесной Шаман") == null; i++) run("spawn frog 5 64 5");
        LivingEntity shaman = mob("Лесной Шаман");
        assertNotNull(shaman);
        assertEquals(EntityType.ZOMBIE, shaman.getType());
        // The shaman is a zombie with 80 health.
        assertEquals(80, shaman.getHealth());
    }

    @Test
    void theShamanCallsWolvesAndHidesBehindLeavesWhenWeak() {
        Player steve = op("Steve");
        run("biome 5 5 swamp");
        for (int i = 0; i < 300 && mob("Лесной Шаман") == null; i++) run("spawn frog 5 64 5");
        LivingEntity shaman = mob("Лесной Шаман");
        // Every 300 ticks the shaman calls a pack of three, one time in two.
        List<Entity> wolves = List.of();
        // At most 30 waits of 300 ticks, ending at the first check that finds any wolf.
        for (int i = 0; i < 30 && wolves.isEmpty(); i++) {
            run("tick 300");
            wolves = world().getEntities().stream().filter(e -> e instanceof Wolf).toList();
        }
        assertEquals(3, wolves.size());
        assertTrue(wolves.stream().allMatch(w -> ((Wolf) w).isAngry()));
        // Health is set just above the point where one blow from Steve makes it weak.
        shaman.setHealth(21);
        // A block standing where the ring of leaves rises is still there when the leaves go.
        Block wall = shaman.getLocation().add(2, 0, 0).getBlock();
        wall.setType(Material.STONE);
        run("Steve attack " + shaman.getEntityId());
        // The attack raises 16 falling blocks, which is the ring.
        assertEquals(16, world().getEntities().stream().filter(e -> e.getType() == EntityType.FALLING_BLOCK).count());
        // After 160 ticks none of the falling blocks remain, and the stone is still in place.
        run("tick 160");
        assertEquals(0, world().getEntities().stream().filter(e -> e.getType() == EntityType.FALLING_BLOCK).count());
        assertEquals(Material.STONE, wall.getType());
        killBy(steve, shaman);
        // allMatch also holds when nothing dropped, so this checks only that whatever did drop is
        // an ent heart.
        assertTrue(drops().stream().allMatch(s -> s.getItemMeta().getDisplayName().contains("Сердце энта")));
    }
}
