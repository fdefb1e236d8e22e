/*
 * Checks that some zombie spawns become a werewolf, a husk with 40 health and resistance, and that
 * the zombie it replaces is removed. Its dash poisons its target to make it bleed, and a kill with
 * an empty hand grants the werewolf fist advancement and at least one level.
 */
package org.example.Mobs.WorldMobs.OverWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class WerewolfTest extends MobTest {

    @Test
    void someZombieSpawnsBecomeAWerewolfInstead() {
        int tries = 0;
        while (mob("Оборотень") == null && tries++ < 1000) run("spawn zombie 5 64 5");
        LivingEntity werewolf = mob("Оборотень");
        assertNotNull(werewolf);
        assertEquals(EntityType.HUSK, werewolf.getType());
        assertEquals(40, werewolf.getHealth());
        assertTrue(werewolf.hasPotionEffect(PotionEffectType.RESISTANCE));
        // The zombie it replaced never stays.
        assertEquals(tries - 1, world().getEntities().stream().filter(e -> e.getType() == EntityType.ZOMBIE).count());
    }

    @Test
    void itsDashMakesItsTargetBleedAndABareHandedKillEarnsTheAdvancement() {
        Player steve = op("Steve");
        run("Steve /summon mob werewolf");
        // Summoning sends the player this message.
        assertSaw("Вы призывали оборотня!");
        LivingEntity werewolf = mob("Оборотень");
        // Three blocks off, its dash of 1.5 brings it within reach.
        run("Steve move 3.5 64 0.5");
        run("mob " + werewolf.getEntityId() + " target Steve");
        // Waits in steps of 100 ticks, up to 60 steps, until the bleeding message appears.
        for (int i = 0; i < 60 && !saw("Оборотень ранил вас"); i++) run("tick 100");
        assertSaw("Оборотень ранил вас, вызывая кровотечение!");
        // The bleeding is a poison effect.
        assertTrue(steve.hasPotionEffect(PotionEffectType.POISON));
        // op() cleared the inventory, so this blow is made with an empty hand.
        killBy(steve, werewolf);
        assertSaw("[Steve] [advancement] eclipse:werewolf_fist");
        // Its 15 to 24 experience points: the 7 of level 1 at least.
        assertTrue(steve.getLevel() >= 1);
    }
}
