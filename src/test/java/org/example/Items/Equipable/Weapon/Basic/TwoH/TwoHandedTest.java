/*
 * Crafts an iron two-handed sword and strikes one of three husks lined up east of the player. The
 * struck husk takes the full hit, the husk one block beyond it takes half, and the husk four
 * blocks beyond it is untouched.
 */
package org.example.Items.Equipable.Weapon.Basic.TwoH;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class TwoHandedTest extends PluginTest {

    /**
     * Spawns a husk dx blocks along +x from the player. The player's location is cloned so the
     * player's own Location object is not shifted.
     */
    private LivingEntity husk(Player p, double dx) {
        return (LivingEntity) p.getWorld().spawnEntity(p.getLocation().clone().add(dx, 0, 0), EntityType.HUSK);
    }

    @Test
    void craftedTwoHandedSwordSplashesHalfTheHitOnItsNeighbours() {
        Player steve = join("Steve");
        steve.closeInventory();
        steve.getInventory().clear();
        // Four ingots fill the upper-right two-by-two square and the stick sits in the
        // bottom-middle cell.
        run("Steve give iron_ingot 4", "Steve give stick", "Steve craft - 0 0 - 0 0 - 1 -");
        assertNotNull(find(steve, "Железный двуручный меч"));
        LivingEntity struck = husk(steve, 2);
        LivingEntity beside = husk(steve, 3);
        LivingEntity far = husk(steve, 6);
        // Base 1, the sword's 7 and Strength I's 3.
        steve.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 100, 0));
        run("Steve attack " + struck.getEntityId());
        double hit = 20 - struck.getHealth();
        assertEquals(11, hit, 1e-9);
        // With a hit of 11, the neighbour one block past the struck husk must lose 5.5.
        assertEquals(hit / 2, 20 - beside.getHealth(), 1e-9);
        // The husk at x+6 is four blocks past the struck one, outside the splash.
        assertEquals(20, far.getHealth(), 1e-9);
    }
}
