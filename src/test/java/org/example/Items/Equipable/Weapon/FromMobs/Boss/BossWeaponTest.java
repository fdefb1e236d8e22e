/*
 * Exercises boss-drop weapons: the unstable sword's growing hits and burst, the unstable axe's
 * random double strike and vortex, the unstable bow's charge display, and the nature bow's area
 * skill and cooldown. armed() prepares an op player holding only the weapon named for /item. The
 * husks get 1000 health so long runs of hits can be summed exactly. The random effects are retried
 * in loops that reset positions and health each round.
 */
package org.example.Items.Equipable.Weapon.FromMobs.Boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Out;

class BossWeaponTest extends PluginTest {

    /**
     * Joins the player, makes them op, empties the inventory and gives the weapon. The weapon ends
     * up as the only item.
     */
    private Player armed(String name, String weapon) {
        Player p = join(name);
        calm();
        p.setOp(true);
        p.closeInventory();
        p.getInventory().clear();
        run(name + " /item weapon " + weapon);
        return p;
    }

    /**
     * Husks get 1000 health so that dozens of hits can be measured as plain differences.
     */
    private LivingEntity husk(Player p, double dx, double dz) {
        LivingEntity z = (LivingEntity) p.getWorld().spawnEntity(p.getLocation().clone().add(dx, 0, dz), EntityType.HUSK);
        z.setMaxHealth(1000);
        z.setHealth(1000);
        return z;
    }

    @Test
    void unstableSwordGrowsEachHitBurstsOnTheTenthThenCoolsDown() {
        Player steve = armed("Steve", "glitch_sword");
        LivingEntity target = husk(steve, 2, 0);
        LivingEntity bystander = husk(steve, 0, 3);
        double before = target.getHealth();
        // Hit n deals base 1 plus 1.2 × n. Over nine hits that is 9 + 1.2 × 45 = 63.
        for (int hit = 1; hit <= 9; hit++) run("Steve attack " + target.getEntityId());
        // Nine hits of 1 plus 1.2 x (1 + ... + 9).
        assertEquals(9 + 1.2 * 45, before - target.getHealth(), 1e-6);
        // The tenth hit goes to the bystander, 3 blocks south, and triggers the burst.
        run("Steve attack " + bystander.getEntityId());
        // The bystander loses 1 + 1.2 × 10 = 13 from the hit itself, and the remaining 16 is the
        // burst.
        assertEquals(16, 1000 - bystander.getHealth() - (1 + 12), 1e-6);
        assertTrue(bystander.getFireTicks() > 0);
        assertEquals(20, steve.getHealth(), "the burst spares its wielder");
        // Cooling down: each hit deals 1 for eight seconds.
        before = target.getHealth();
        run("Steve attack " + target.getEntityId());
        assertEquals(1, before - target.getHealth(), 1e-6);
        // Eight seconds are 160 ticks, and one more makes sure the cooldown has ended.
        run("tick 161");
        before = target.getHealth();
        run("Steve attack " + target.getEntityId());
        // The count has restarted, so the first hit deals 1 + 1.2 × 1 = 2.2.
        assertEquals(2.2, before - target.getHealth(), 1e-6);
    }

    @Test
    void unstableAxeSometimesStrikesTwice() {
        Player steve = armed("Steve", "glitch_axe");
        LivingEntity target = husk(steve, 2, 0);
        double doubled = 0;
        // Each round moves Steve back 2 blocks west of the husk and refills his health. This keeps
        // the setup the same after knockback or an explosion.
        for (int i = 0; i < 2000 && doubled == 0; i++) {
            steve.teleport(target.getLocation().clone().add(-2, 0, 0));
            steve.setHealth(20);
            double before = target.getHealth();
            run("Steve attack " + target.getEntityId());
            // The axe's own explosion hurts with the wielder as the source and rolls again: skip such hits.
            if (saw("Топор ударяет дважды!") && !saw("Топор обжигает и взрывается!")) doubled = before - target.getHealth();
            Out.clear();
        }
        // A double strike of the base damage 1 removes 2.
        assertEquals(2, doubled, 1e-9);
    }

    @Test
    void unstableAxeVortexLiftsTheWielderOnceWithWhatIsAround() {
        Player steve = armed("Steve", "glitch_axe");
        Location ground = steve.getLocation().clone();
        LivingEntity target = husk(steve, 2, 0);
        // The loop ends on the first attack that warps space without the burn-and-explode effect
        // also firing. Each round puts both back on the ground first.
        for (int i = 0; i < 2000 && !(saw("Топор искривляет пространство!") && !saw("Топор обжигает")); i++) {
            Out.clear();
            steve.teleport(ground);
            target.teleport(ground.clone().add(2, 0, 0));
            steve.setHealth(20);
            run("Steve attack " + target.getEntityId());
        }
        // Both the wielder and the husk beside it end exactly 30 blocks above where they stood.
        assertEquals(ground.getY() + 30, steve.getLocation().getY(), 1e-9);
        assertEquals(ground.getY() + 30, target.getLocation().getY(), 1e-9);
    }

    @Test
    void unstableBowShowsItsChargeWhileDrawn() {
        Player steve = armed("Steve", "glitch_bow");
        // One tick after drawing is enough for the action bar to show a charge of 0.
        run("Steve use", "tick 1");
        assertSaw("[Steve] [action bar] §6Заряд выстрела: §e0");
    }

    @Test
    void natureBowSkillSlowsPlayersAroundThenWaitsFiveMinutes() {
        Player steve = armed("Steve", "nature_bow");
        Player alex = join("Alex");
        // Alex stands 3 blocks away, inside the skill's reach. Bob stands 8 blocks away, outside
        // it.
        alex.teleport(steve.getLocation().clone().add(3, 0, 0));
        Player bob = join("Bob");
        bob.teleport(steve.getLocation().clone().add(8, 0, 0));
        run("Steve sneak on", "Steve use");
        assertSaw("[Alex] §eSteve§2 отбрасывает вас скиллом Природного лука");
        // Players caught by the skill get Slowness II (amplifier 1) and an upward push.
        assertEquals(1, alex.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertTrue(alex.getVelocity().getY() > 0);
        assertTrue(!bob.hasPotionEffect(PotionEffectType.SLOWNESS));
        assertTrue(!steve.hasPotionEffect(PotionEffectType.SLOWNESS));
        run("Steve use");
        // The cooldown runs on the wall clock: right after the use it shows 299 or 300 seconds.
        assertTrue(saw("Перезарядка: 299 сек.") || saw("Перезарядка: 300 сек."));
    }
}
