package org.example.Lore.Factions.Player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class LevelsTest extends PluginTest {

    @Test
    void strangerAloneGetsSpeedFromLevelFourAndSpeedTwoFromLevelEight() {
        Player steve = join("Steve");
        run("/faction set Steve stranger", "/faction level Steve 4", "Steve move 1 64 0");
        // Amplifier 0 is Speed I, lasting 3600 ticks, which is three minutes.
        assertEquals(0, steve.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertEquals(3600, steve.getPotionEffect(PotionEffectType.SPEED).getDuration());
        run("/faction level Steve 8", "Steve move 2 64 0");
        // Amplifier 1 is Speed II.
        assertEquals(1, steve.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
    }

    @Test
    void strangerSpeedNeedsLevelFourAndNobodyWithinAHundredBlocks() {
        Player steve = join("Steve");
        join("Alex");
        // Alex has joined, so Steve is not alone and gets no speed even at level eight.
        run("/faction set Steve stranger", "/faction level Steve 8", "Steve move 1 64 0");
        assertNull(steve.getPotionEffect(PotionEffectType.SPEED));
        // With Alex gone, level 3 is still below the required four.
        run("quit Alex", "/faction level Steve 3", "Steve move 2 64 0");
        assertNull(steve.getPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void lightFromLevelEightGetsResistanceByDayEverySixHundredTicks() {
        Player steve = join("Steve");
        // Time 14000 is night, so no resistance is given.
        run("/faction set Steve light", "/faction level Steve 8", "time 14000", "tick 1");
        assertNull(steve.getPotionEffect(PotionEffectType.RESISTANCE));
        // The effect is given on the 600th tick, so after 599 ticks there is still none.
        run("time 1000", "tick 599");
        assertNull(steve.getPotionEffect(PotionEffectType.RESISTANCE));
        run("tick 1");
        assertEquals(800, steve.getPotionEffect(PotionEffectType.RESISTANCE).getDuration());
    }

    @Test
    void deathFromLevelEightHitsHarderAtNight() {
        Player steve = join("Steve");
        run("/faction set Steve death", "/faction level Steve 8", "time 1000");
        assertEquals(19.0, hitZombie(steve), 1e-9);
        run("time 14000");
        // A husk starts at 20 health: by day the 1-damage hit leaves 19, at night it deals 1.2 and
        // leaves 18.8.
        assertEquals(18.8, hitZombie(steve), 1e-9);
    }

    /** One bare-hand hit (1 damage) on a fresh husk (a zombie spawn may turn into a werewolf); its health after. */
    private double hitZombie(Player player) {
        // A new husk on each call means every hit is measured from full health.
        Zombie zombie = (Zombie) player.getWorld().spawnEntity(new Location(player.getWorld(), 2, 64, 0), EntityType.HUSK);
        run(player.getName() + " attack " + zombie.getEntityId());
        return zombie.getHealth();
    }
}
