/*
 * Checks that breaking netherrack can let out a fire worm, which puts the block back, explodes
 * near the player about a hundred ticks later and leaves no drops when killed.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class FireWormTest extends MobTest {

    @Test
    void aWormCrawlsOutOfSomeNetherrackAndBlowsUpNearThePlayer() {
        Player steve = op("Steve");
        // Each try places the block again before breaking it, and the loop stops as soon as a worm
        // is alive, giving up after 3000 tries.
        for (int i = 0; i < 3000 && mob("Адский Глист") == null; i++) run("setblock 2 63 0 netherrack", "Steve break 2 63 0");
        LivingEntity worm = mob("Адский Глист");
        assertNotNull(worm);
        assertEquals(Material.NETHERRACK, world().getBlockAt(2, 63, 0).getType(), "the break that lets it out is undone");
        // After 99 ticks the player is still at full health, and 2 more ticks (101 in all) set off
        // the blast, so the fuse ends between those two counts.
        run("tick 99");
        assertEquals(20, steve.getHealth());
        run("tick 2");
        assertNull(mob("Адский Глист"));
        assertTrue(steve.getHealth() < 20);
    }

    @Test
    void aDeadWormLeavesNothingBehind() {
        Player steve = op("Steve");
        for (int i = 0; i < 3000 && mob("Адский Глист") == null; i++) run("setblock 2 63 0 netherrack", "Steve break 2 63 0");
        LivingEntity worm = mob("Адский Глист");
        // Whatever the worm would drop (here a helmet it is sure to drop) is cleared by its death handler.
        worm.getEquipment().setHelmet(new ItemStack(Material.DIRT));
        // With a drop chance of 1 the helmet would always fall, so its absence can come only from
        // the death handler.
        worm.getEquipment().setHelmetDropChance(1f);
        killBy(steve, worm);
        assertTrue(drops().stream().noneMatch(drop -> drop.getType() == Material.DIRT));
    }
}
