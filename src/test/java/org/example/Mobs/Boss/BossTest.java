/*
 * Checks the three bosses summoned by an operator. Each spawns as its entity type with its health
 * and a boss bar. Glitch casts and gains speed below half health, the warden uses an ability on a
 * timer, and the Possessed rises once at full health after falling low. Killing each boss pays
 * experience, a first-kill advancement and loot. Abilities are awaited by running up to 100
 * seconds of ticks until a message appears. The op, mob, aside, killBy, drops and count helpers
 * are inherited.
 */
package org.example.Mobs.Boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class BossTest extends MobTest {

    @Test
    void eachBossSpawnsWithItsNameHealthAndBossBar() {
        op("Steve");
        run("Steve /summon boss glitch", "Steve /summon boss possessed", "Steve /summon boss waked_up");
        assertSaw("Вы призывали Глитча!");
        LivingEntity glitch = mob("Глитч");
        assertEquals(EntityType.ENDERMAN, glitch.getType());
        // Glitch is checked only within a range, from 450 up to below 1000, while the other two
        // have exact health.
        assertTrue(glitch.getHealth() >= 450 && glitch.getHealth() < 1000, "health " + glitch.getHealth());
        assertEquals(EntityType.PIGLIN_BRUTE, mob("§4§lОдержимый").getType());
        assertEquals(1024, mob("§4§lОдержимый").getHealth());
        assertEquals(EntityType.WARDEN, mob("§1§lПробуждённый").getType());
        assertEquals(1000, mob("§1§lПробуждённый").getHealth());
        for (String bar : List.of("§5§lГлитч", "§4Одержимый", "§1Пробуждённый")) assertSaw("[Steve] [boss bar] " + bar);
    }

    /** Glitch casts within seconds at any health; below half it also hastens. */
    @Test
    void glitchCastsAboveHalfItsHealthAndHastensBelowIt() {
        op("Steve");
        run("Steve /summon boss glitch");
        LivingEntity glitch = mob("Глитч");
        // Up to 100 rounds of 20 ticks, stopping as soon as any cast message is seen.
        for (int i = 0; i < 100 && !cast(); i++) {
            // A lift throws the player out of earshot, so he walks back under the boss each second.
            run("tick 20");
            Location at = glitch.getLocation();
            run("Steve move " + at.getX() + " " + at.getY() + " " + at.getZ());
        }
        assertTrue(cast());
        // Above half health no speed is expected, even after a cast.
        assertFalse(glitch.hasPotionEffect(PotionEffectType.SPEED));
        // 40% of max health puts Glitch below half, and one more second should bring speed.
        glitch.setHealth(glitch.getMaxHealth() * 0.4);
        run("tick 20");
        assertTrue(glitch.hasPotionEffect(PotionEffectType.SPEED));
    }

    /**
     * Any of three messages counts as a cast, so the test does not depend on which ability was
     * picked.
     */
    private boolean cast() {
        return saw("Глитч ") || saw("Время искажается") || saw("Пространство нагревается");
    }

    @Test
    void wardenUsesItsAbilitiesOnItsTimer() {
        op("Steve");
        run("Steve /summon boss waked_up");
        // Waits up to 100 seconds for a message containing the warden's coloured name followed by
        // a space.
        for (int i = 0; i < 100 && !saw("§1Пробуждённый "); i++) run("tick 20");
        assertSaw("§1Пробуждённый ");
    }

    /** Below a tenth of its health the Possessed rises once at full health; its second death is final. */
    @Test
    void possessedRevivesOnceThenDiesForGood() {
        Player steve = op("Steve");
        run("Steve /summon boss possessed");
        LivingEntity boss = mob("Одержимый");
        aside(steve, boss);
        run("Steve attack " + boss.getEntityId());
        // 50 is below a tenth of 1024, so the hits that follow start the rise.
        boss.setHealth(50);
        run("Steve attack " + boss.getEntityId(), "Steve attack " + boss.getEntityId());
        // Health still at 49 after the extra hits shows the boss takes no further damage once it
        // has begun to rise.
        assertEquals(49, boss.getHealth(), "untouchable while it rises");
        // 202 ticks lets the rise finish, restoring the full 1024 health.
        run("tick 202");
        assertEquals(1024, boss.getHealth());
        // The kill after the rise is final and pays 10 experience, the advancement and the souls.
        killBy(steve, boss);
        assertTrue(boss.isDead());
        assertSaw("урона Одержимому и получили 10 опыта.");
        assertSaw("[Steve] [advancement] eclipse:boss_first_kill");
        assertTrue(count(drops(), "Природная душа") >= 5);
    }

    @Test
    void possessedRisesFromAHitThatWouldKillIt() {
        Player steve = op("Steve");
        run("Steve /summon boss possessed");
        LivingEntity boss = mob("Одержимый");
        aside(steve, boss);
        run("Steve attack " + boss.getEntityId());
        // At half a point the next hit would kill it, and the boss must rise instead of dying.
        boss.setHealth(0.5);
        run("Steve attack " + boss.getEntityId(), "tick 202");
        assertEquals(1024, boss.getHealth());
    }

    @Test
    void glitchAndWardenPayXpAndDropTheirLoot() {
        Player steve = op("Steve");
        run("Steve /summon boss glitch");
        killBy(steve, mob("Глитч"));
        assertSaw("урона Глитчу и получили 5 опыта.");
        List<ItemStack> loot = drops();
        assertTrue(count(loot, "Сборник древних томов.") >= 1);
        assertTrue(count(loot, "Нестабильная осколки.") >= 2);
        // The blueprint must appear exactly once, while the other items only need a minimum count.
        assertEquals(1, count(loot, "Чертёж: "));

        run("Steve /summon boss waked_up");
        killBy(steve, mob("Пробуждённый"));
        assertSaw("урона Пробуждённому и получили 5 опыта.");
        assertSaw("[Steve] [advancement] eclipse:boss_first_kill");
        assertTrue(count(drops(), "Природная душа") >= 5);
    }
}
