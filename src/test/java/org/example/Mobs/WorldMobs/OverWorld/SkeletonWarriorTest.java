/*
 * Checks that some skeleton spawns turn into a skeleton warrior with 60 health and an iron sword.
 * Its dash stuns its target with strong slowness and weakness, and a kill made with a stick in
 * hand grants no fist advancement but gives at least two levels of experience.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class SkeletonWarriorTest extends MobTest {

    @Test
    void someSkeletonSpawnsBecomeASwordWarrior() {
        // Skeletons are spawned until one turns, for up to 1000 tries.
        for (int i = 0; i < 1000 && mob("Скелет-Воин") == null; i++) run("spawn skeleton 5 64 5");
        LivingEntity warrior = mob("Скелет-Воин");
        assertNotNull(warrior);
        assertEquals(60, warrior.getHealth());
        assertEquals(Material.IRON_SWORD, warrior.getEquipment().getItemInMainHand().getType());
    }

    @Test
    void itsDashStunsItsTargetAndAKillWithAWeaponEarnsNoAdvancement() {
        Player steve = op("Steve");
        run("Steve /summon mob warrior");
        LivingEntity warrior = mob("Скелет-Воин");
        // Three blocks off, its dash of 1.5 brings it within reach.
        run("Steve move 3.5 64 0.5");
        run("mob " + warrior.getEntityId() + " target Steve");
        // Waits in steps of 100 ticks, up to 100 steps, until the stun message appears.
        for (int i = 0; i < 100 && !saw("Скелет-воин оглушил вас!"); i++) run("tick 100");
        assertSaw("Скелет-воин оглушил вас!");
        // An amplifier of 5 is effect level VI.
        assertEquals(5, steve.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertEquals(5, steve.getPotionEffect(PotionEffectType.WEAKNESS).getAmplifier());
        // With a stick in hand the kill counts as made with a weapon, so the fist advancement must
        // not follow.
        run("Steve give stick");
        killBy(steve, warrior);
        assertTrue(warrior.isDead());
        assertFalse(saw("eclipse:warrior_fist"));
        // Its 20 to 29 experience points: the 7 + 9 of levels 1 and 2 at least.
        assertTrue(steve.getLevel() >= 2);
    }
}
