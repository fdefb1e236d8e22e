/*
 * Tests faction talismans: activation messages, cooldowns, crafting that is open only to the
 * matching faction from level six, charges that are spent per use, and each talisman's effect on
 * the world. Charges are read from the second lore line as text ending in "n/3". Output is checked
 * with saw and assertSaw, and count tallies how many captured lines repeat a message.
 */
package org.example.Items.Usable.Talisman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Out;

class TalismanTest extends PluginTest {

    /** A member of the faction at the level, sneaking. */
    private Player sneaking(String name, String faction, int level) {
        // Each test's players are created through this helper, so they are sneaking when they use
        // a talisman.
        Player p = member(name, faction, level);
        p.setSneaking(true);
        return p;
    }

    private String charges(ItemStack item) {
        // The second lore line carries the charge counter, for example "…2/3".
        return item.getItemMeta().getLore().get(1);
    }

    @Test
    void bloodyTalismanStartsThirstForThirtySecondsThenCoolsDown() {
        Player steve = sneaking("Steve", "death", 6);
        run("Steve /item talisman bloody", "Steve use");
        assertSaw("Вы активировали Талисман Жертвоприношения!");
        run("Steve status");
        assertSaw("boss bar §cЖажда крови");
        // A second use during the cooldown only reports the time left.
        run("Steve use");
        assertSaw("Талисман восстановится через");
        // 640 ticks is 32 seconds at 20 ticks per second, just past the thirty-second thirst.
        run("tick 640");
        assertSaw("Жажда крови утихает...");
        assertNotNull(find(steve, "Талисман Кровопролития"));
    }

    @Test
    void talismansCraftOnlyForTheirFactionFromLevelSix() {
        // Level 5 is one below the required six, so the first craft has to fail even though the
        // faction is right.
        sneaking("Steve", "death", 5);
        // gold amulet 0, two rewards 1, ghast tear 2, blood 3-5
        run("Steve /item material gold_amulet", "Steve /item material eclipse_reward 2", "Steve give ghast_tear",
                "Steve /item material blood 3", "Steve craft - 0 - 1 2 1 3 4 5");
        assertSaw("[Steve] [craft] no result");
        // At level six but in the light faction the grid still gives no result.
        run("/faction set Steve light", "/faction level Steve 6", "Steve craft - 0 - 1 2 1 3 4 5");
        assertFalse(saw("[Steve] [craft] result"));
        // Back in the death faction, the same grid now makes the talisman.
        run("/faction set Steve death", "Steve craft - 0 - 1 2 1 3 4 5");
        // The player is looked up again by name because the Player from the first step was not
        // kept.
        assertNotNull(find(server.getPlayer("Steve"), "Талисман Кровопролития"));

        Player alex = sneaking("Alex", "stranger", 6);
        // light shards 0, rewards 1, netherrack 2, dawn remains 3
        run("Alex /item material sun_reward 3", "Alex /item material eclipse_reward 2", "Alex give netherrack",
                "Alex /item material dawn_remains 3", "Alex craft 0 0 0 1 2 1 3 3 3");
        assertSaw("[Alex] [craft] no result");
        // Alex is already level six, so only the faction change separates the two attempts.
        run("/faction set Alex light", "Alex craft 0 0 0 1 2 1 3 3 3");
        assertNotNull(find(alex, "Талисман Рассвета"));

        Player bob = sneaking("Bob", "death", 6);
        // pearls 0, scrap 1, rewards 2, glitch soul 3
        run("Bob give ender_pearl 4", "Bob give netherite_scrap 2", "Bob /item material eclipse_reward 2",
                "Bob /item material glitch_soul", "Bob craft 0 1 0 2 3 2 0 1 0");
        assertSaw("[Bob] [craft] no result");
        // The teleport talisman belongs to the stranger faction, so Bob's craft as death fails and
        // as stranger succeeds.
        run("/faction set Bob stranger", "Bob craft 0 1 0 2 3 2 0 1 0");
        assertNotNull(find(bob, "Талисман Телепортации"));
    }

    @Test
    void dawnTalismanSpendsAChargeShieldsTheLightAndHurtsMonsters() {
        Player alex = sneaking("Alex", "light", 6);
        // A husk three blocks away along x is the monster that should take damage.
        LivingEntity husk = (LivingEntity) alex.getWorld().spawnEntity(alex.getLocation().clone().add(3, 0, 0), EntityType.HUSK);
        double full = husk.getHealth();
        run("Alex /item talisman dawn", "Alex use");
        assertSaw("Вы активировали Талисман Рассвета!");
        // One of the three charges is spent.
        assertTrue(charges(find(alex, "Талисман Рассвета")).endsWith("2/3"));
        // One tick lets the regeneration and resistance effects apply.
        run("tick 1");
        assertTrue(alex.hasPotionEffect(PotionEffectType.REGENERATION));
        assertTrue(alex.hasPotionEffect(PotionEffectType.RESISTANCE));
        // 200 ticks is ten seconds, which is enough for the husk to lose health.
        run("tick 200");
        assertTrue(husk.getHealth() < full);
        // The anchor is gone after ten seconds.
        assertTrue(alex.getWorld().getEntitiesByClass(org.bukkit.entity.Item.class).isEmpty());
    }

    @Test
    void glitchingTalismanGivesAnInstantEffectPerChargeUntilEmpty() {
        Player bob = sneaking("Bob", "stranger", 0);
        // Three uses spend all three charges and each prints the activation message.
        run("Bob /item talisman glitch", "Bob use", "Bob use", "Bob use");
        assertEquals(3, count("Артефакт активирован..."));
        assertTrue(charges(find(bob, "Нестабильный Артефакт")).endsWith("0/3"));
        run("Bob use");
        assertSaw("Артефакт разряжен.");
        // The count stays at 3, so the use with no charge left gave no fourth effect.
        assertEquals(3, count("Артефакт активирован..."));
    }

    @Test
    void wandererTalismanJumpsToTheFarthestSafeSpotOrKeepsItsCharge() {
        Player bob = sneaking("Bob", "stranger", 6);
        // With no safe spot ahead, the use fails and the charge count stays at 3/3.
        run("Bob /item talisman wander", "Bob use");
        assertSaw("Не удалось найти безопасное место для телепортации.");
        assertTrue(charges(find(bob, "Талисман Телепортации")).endsWith("3/3"));
        // Facing +z on flat ground, a step of stone at z=5 and z=9 gives two safe spots; the farther wins.
        run("setblock 0 64 5 stone", "setblock 0 64 9 stone", "Bob use");
        Location at = bob.getLocation();
        assertEquals(9, at.getBlockZ());
        // Y 65 is the top of the stone step placed at y 64.
        assertEquals(65, at.getBlockY());
        assertTrue(charges(find(bob, "Талисман Телепортации")).endsWith("2/3"));
    }

    private long count(String text) {
        // Each captured output line that contains the text counts once, so repeated messages are
        // counted one by one.
        return Out.LINES.stream().filter(l -> l.contains(text)).count();
    }
}
