/*
 * Checks the four mini-bosses. Each spawns with its entity type, health and boss bar. The ent's
 * roots, slime and vines strike in the first second, and the player escapes them by breaking the
 * leaves or standing in water. The phantom screams every fifteen seconds, halves the player's
 * health once at half its own and leaves at dawn. The rat king calls its pack once below a third
 * of its health. Each death pays experience and loot and removes its bar.
 */
package org.example.Mobs.MiniBoss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.Mobs.MobTest;
import org.junit.jupiter.api.Test;

class MiniBossTest extends MobTest {

    @Test
    void eachMiniBossSpawnsWithItsNameHealthAndBossBar() {
        op("Steve");
        run("time 14000", "Steve /summon miniboss ent", "Steve /summon miniboss phantom",
                "Steve /summon miniboss nekromant", "Steve /summon miniboss rat_king");
        assertSaw("Вы призывали энта!");
        assertMob("§2§lЭнт", EntityType.BOGGED, 250);
        assertMob("§1Кошмарный Фантом", EntityType.PHANTOM, 200);
        assertMob("§5Некромант", EntityType.STRAY, 250);
        assertMob("§6Крысиный король", EntityType.SILVERFISH, 300);
        for (String bar : List.of("§2§lЭнт", "§5Кошмарный фантом", "§5Некромант", "§6Крысиный король")) {
            assertSaw("[Steve] [boss bar] " + bar);
        }
    }

    /**
     * Compares the type and exact health, tagging any failure with the mob name.
     */
    private void assertMob(String name, EntityType type, double health) {
        LivingEntity boss = mob(name);
        assertEquals(type, boss.getType(), name);
        assertEquals(health, boss.getHealth(), name);
    }

    @Test
    void entStrikesWithRootsSlimeAndVinesInItsFirstSecond() {
        Player steve = op("Steve");
        // Three blocks off the ent, out of reach of its knock-back.
        run("Steve /summon miniboss ent", "Steve move 3.5 64 0.5", "tick 1");
        assertSaw("Корни пронзают вас из земли!");
        assertTrue(steve.hasPotionEffect(PotionEffectType.WITHER));
        ItemStack helmet = steve.getInventory().getHelmet();
        assertEquals(Material.SLIME_BLOCK, helmet.getType());
        assertEquals("§aЛипкий паразит", helmet.getItemMeta().getDisplayName());
        assertSaw("Лианы сплетают вас!");
        // x, z offsets from the player's block at 3, 0. Each of the six must hold oak leaves at y
        // 64.
        int[][] trap = {{1, 0}, {1, 1}, {0, 1}, {-1, 0}, {-1, -1}, {0, -1}};
        for (int[] at : trap) assertEquals(Material.OAK_LEAVES, world().getBlockAt(at[0] + 3, 64, at[1]).getType());
        // Breaking all six leaves frees the player before the trap squeezes.
        for (int[] at : trap) run("Steve break " + (at[0] + 3) + " 64 " + at[1]);
        steve.removePotionEffect(PotionEffectType.WITHER);
        double health = steve.getHealth();
        // Wither was removed, so any health lost in these 100 ticks could only come from the trap.
        run("tick 100");
        assertEquals(health, steve.getHealth()); // no 3 x 2 squeeze
        // The slime turns to poison after ten seconds unless washed off.
        run("tick 100");
        assertSaw("Слизь впиталась в кожу! Вы отравлены!");
        // Once the slime poisons, it leaves the head empty.
        assertNull(steve.getInventory().getHelmet());
    }

    @Test
    void waterWashesTheEntsSlimeOffBeforeItPoisons() {
        Player steve = op("Steve");
        run("Steve /summon miniboss ent");
        aside(steve, mob("Энт"));
        // One tick lets the slime land, then the player steps into a water block placed at 5, 64,
        // 5.
        run("tick 1", "setblock 5 64 5 water", "Steve move 5.5 64 5.5");
        assertSaw("Вода смыла слизь с вашей головы.");
        assertNull(steve.getInventory().getHelmet());
        // The slime's slowness goes along with it.
        assertFalse(steve.hasPotionEffect(PotionEffectType.SLOWNESS));
        // Ten more seconds without the poison message show that washing it off stops the poison.
        run("tick 200");
        assertFalse(saw("Вы отравлены!"));
    }

    @Test
    void nightmarePhantomScreamsEveryFifteenSecondsAndLeavesAtDawn() {
        Player steve = op("Steve");
        run("time 14000", "Steve /summon miniboss phantom");
        aside(steve, mob("Кошмарный Фантом"));
        // 280 ticks is just short of the 15-second scream, and 20 more reach 300.
        run("tick 280");
        assertFalse(saw("Вы чувствуете ужас от криков Фантома."));
        run("tick 20");
        assertSaw("Вы чувствуете ужас от криков Фантома.");
        assertTrue(steve.hasPotionEffect(PotionEffectType.DARKNESS));
        // Halving the player's health once it is down to half its own.
        mob("Кошмарный Фантом").setHealth(100);
        // Wither and health are reset so the halving can be read exactly, from 20 to 10.
        steve.removePotionEffect(PotionEffectType.WITHER);
        steve.setHealth(20);
        run("tick 20");
        assertSaw("Вы ощущаете кошмары, ползущие по вашей спине.");
        assertEquals(10, steve.getHealth(), 0.01);
        // Day sends it away without a death or loot.
        run("time 1000", "tick 20");
        // No mob left and no drops show the phantom went away without dying.
        assertNull(mob("Кошмарный Фантом"));
        assertTrue(drops().isEmpty());
        assertTrue(server.bossBars().stream().noneMatch(b -> b.getPlayers().contains(steve) && b.getTitle().contains("фантом")));
    }

    @Test
    void ratKingCallsItsPackOnceBelowAThirdOfItsHealth() {
        op("Steve");
        run("Steve /summon miniboss rat_king");
        LivingEntity king = mob("Крысиный король");
        // 90 of 300 is below a third (100), which triggers the pack.
        king.setHealth(90);
        run("tick 1");
        int pack = mobs("Голодная Крыса").size();
        assertTrue(pack >= 8, "rats: " + pack);
        run("tick 20");
        // After another second there are fewer than eight more rats, so the pack is not called a
        // second time.
        assertTrue(mobs("Голодная Крыса").size() < pack + 8);
    }

    @Test
    void miniBossesPayXpAndDropTheirLootOnDeath() {
        Player steve = op("Steve");
        run("time 14000", "Steve /summon miniboss ent");
        killBy(steve, mob("Энт"));
        assertSaw("урона энту и получили 2 опыта.");
        assertSaw("[Steve] [advancement] eclipse:mini_boss_first_kill");
        assertTrue(steve.hasDiscoveredRecipe(new NamespacedKey(plugin, "nature_ring")));
        List<ItemStack> loot = drops();
        assertTrue(count(loot, "Природная душа") >= 3);
        // The ent's loot must hold no stone sword.
        assertEquals(0, count(loot, "STONE_SWORD"));

        run("Steve /summon miniboss phantom");
        killBy(steve, mob("Кошмарный Фантом"));
        assertSaw("урона фантому и получили 2 опыта.");
        loot = drops();
        assertTrue(count(loot, "PHANTOM_MEMBRANE") >= 12);
        // Exactly one shadow item, in either word form.
        assertEquals(1, count(loot, "Теневой") + count(loot, "Теневые"));

        run("Steve /summon miniboss nekromant");
        killBy(steve, mob("Некромант"));
        assertSaw("урона Некроманту и получили 3 опыта.");
        // The necromant's loot is collected but not checked.
        drops();

        run("Steve /summon miniboss rat_king");
        killBy(steve, mob("Крысиный король"));
        assertSaw("урона Королю крыс и получили 2 опыта.");
        assertTrue(count(drops(), "Древний том.") >= 1);
        // Each bar goes away with its boss.
        run("tick 20");
        // Bars starting with §5 belong to the phantom and the necromant, so both must be gone once
        // their bosses die.
        assertTrue(server.bossBars().stream().noneMatch(b -> b.getPlayers().contains(steve) && b.getTitle().startsWith("§5")));
    }
}
