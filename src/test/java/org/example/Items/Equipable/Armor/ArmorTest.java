/*
 * Tests the plugin's armour sets. It covers crafting the glitch helmet and the elytra, the glitch
 * set's random damage scaling, the night sets' buffs by night and penalties by day, and the better
 * night set striking back. player joins a calm, op player with an empty inventory. wear equips
 * pieces by right-clicking them from hotbar slot 8 and skips nulls, so a set can be worn in part.
 * Random effects are retried in bounded loops until they show.
 */
package org.example.Items.Equipable.Armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Material.Souls;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class ArmorTest extends PluginTest {

    private Player player(String name) {
        Player p = join(name);
        calm();
        p.setOp(true);
        p.closeInventory();
        // Clearing puts the materials given later into known slots.
        p.getInventory().clear();
        return p;
    }

    /** Puts each piece on with a right click from the last hotbar slot, as a player does. */
    private void wear(Player p, ItemStack... pieces) {
        for (ItemStack piece : pieces) {
            if (piece == null) continue;
            p.getInventory().setItem(8, piece);
            run(p.getName() + " slot 8", p.getName() + " use");
        }
    }

    @Test
    void glitchHelmetIsCraftedAndTheFullSetRescalesDamage() {
        Player steve = player("Steve");
        ItemStack shards = Souls.createGlitchingShards();
        shards.setAmount(3);
        steve.getInventory().addItem(new ItemStack(Material.OBSIDIAN, 2), shards, new ItemStack(Material.NETHERITE_HELMET));
        // Obsidian sits in the top corners, shards on the three upper edges, the netherite helmet
        // in the centre and the two glitch souls in the bottom corners.
        run("Steve /item material glitch_soul 2", "Steve craft 0 1 0 1 2 1 3 - 3");
        assertNotNull(find(steve, "Глитч-Шлем"));

        // Three pieces leave damage as it is.
        run("Steve /item armor glitch_chestplate", "Steve /item armor glitch_leggings", "Steve /item armor glitch_boots");
        wear(steve, null, find(steve, "Глитч-Нагрудник"), find(steve, "Глитч-Поножи"), find(steve, "Глитч-Ботинки"));
        steve.damage(10);
        // A 10-point hit on 20 health leaves 10 while only three pieces are worn.
        assertEquals(10, steve.getHealth(), 1e-9);

        // The full set scales each hit by 0.6, 0.8, 1, 1.2 or 1.4: hit until it is not 1.
        steve.getInventory().setHelmet(find(steve, "Глитч-Шлем"));
        double taken = 10;
        // The loop stops at the first hit that is not 10, after at most 200 tries, restoring
        // health before each one.
        for (int i = 0; i < 200 && taken == 10; i++) {
            steve.setHealth(20);
            steve.damage(10);
            taken = 20 - steve.getHealth();
        }
        // A 10-point hit scaled by 0.6, 0.8, 1.2 or 1.4 gives 6, 8, 12 or 14.
        assertTrue(List.of(6.0, 8.0, 12.0, 14.0).contains(taken), "taken " + taken);
    }

    @Test
    void nightSetsBuffByNightAndHinderByDay() {
        Player steve = player("Steve");
        Player alex = player("Alex");
        wear(steve, NightSet.nightHelmet(), NightSet.nightChestplate(), NightSet.nightLeggings(), NightSet.nightBoots());
        wear(alex, BetterNightSet.nightHelmet(), BetterNightSet.nightChestplate(), BetterNightSet.nightLeggings(),
                BetterNightSet.nightBoots());
        // At midnight the plain set gives invisibility and resistance but no strength.
        run("time 18000", "Steve move 1 64 1", "Alex move 2 64 2");
        assertTrue(steve.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertTrue(steve.hasPotionEffect(PotionEffectType.RESISTANCE));
        assertFalse(steve.hasPotionEffect(PotionEffectType.STRENGTH));
        assertTrue(alex.hasPotionEffect(PotionEffectType.STRENGTH));
        // The better set adds strength and speed amplifier 1, which is Speed II.
        assertEquals(1, alex.getPotionEffect(PotionEffectType.SPEED).getAmplifier());

        run("tick 120", "time 1000", "Steve move 1 64 2", "Alex move 2 64 3");
        assertTrue(steve.hasPotionEffect(PotionEffectType.GLOWING));
        assertEquals(100, steve.getPotionEffect(PotionEffectType.SLOWNESS).getDuration());
        // By day the plain set slows for 100 ticks and the better set for 400, and the better set
        // no longer grants invisibility.
        assertEquals(400, alex.getPotionEffect(PotionEffectType.SLOWNESS).getDuration());
        assertFalse(alex.hasPotionEffect(PotionEffectType.INVISIBILITY));

        // Without the boots the set gives nothing.
        run("tick 500");
        steve.getInventory().setBoots(null);
        // The boots come off 500 ticks later, and the next move grants no glowing.
        run("Steve move 1 64 3");
        assertFalse(steve.hasPotionEffect(PotionEffectType.GLOWING));
    }

    @Test
    void betterNightSetStrikesBackAtAnEnemyButNeverAnAlly() {
        Player steve = player("Steve");
        player("Alex");
        player("Bob");
        run("/faction set Steve light", "/faction set Alex light", "/faction set Bob death");
        wear(steve, BetterNightSet.nightHelmet(), BetterNightSet.nightChestplate(), BetterNightSet.nightLeggings(),
                BetterNightSet.nightBoots());
        // Bob, of the death faction, and Alex, a light-faction ally, both attack Steve until Bob
        // is blinded, for at most 300 rounds, with Steve's health restored each round.
        for (int i = 0; i < 300 && !saw("[Bob] §5Игрок Steve ослепляет вас!"); i++) {
            steve.setHealth(20);
            run("Bob attack " + steve.getEntityId(), "Alex attack " + steve.getEntityId());
        }
        assertSaw("[Bob] §5Игрок Steve ослепляет вас!");
        Player bob = server.getPlayer("Bob");
        assertTrue(bob.hasPotionEffect(PotionEffectType.BLINDNESS));
        // Bob ends with 14 of his 20 health.
        assertEquals(14, bob.getHealth(), 1e-9);
        // Alex, in Steve's faction, is never struck back.
        assertFalse(saw("[Alex] §5Игрок Steve"));
    }

    @Test
    void elytraIsCraftedFromTheCoreOfFlight() {
        Player steve = player("Steve");
        // rewards 0, flight soul 1, feathers 2, end stone 3, netherite 4
        run("Steve /item material eclipse_reward 4", "Steve /item material flight_soul", "Steve give feather 2",
                "Steve give end_stone", "Steve give netherite_ingot", "Steve craft 0 1 0 2 3 2 0 4 0");
        ItemStack core = find(steve, "Ядро полёта");
        assertNotNull(core);
        steve.getInventory().clear();
        steve.getInventory().addItem(new ItemStack(Material.PHANTOM_MEMBRANE, 6), new ItemStack(Material.OBSIDIAN));
        // Membranes fill both side columns with obsidian at the top centre. With the centre empty
        // there is no result, and with the core there the craft gives an elytra.
        run("Steve craft 0 1 0 0 - 0 0 - 0");
        assertSaw("[Steve] [craft] no result");
        steve.getInventory().addItem(core);
        run("Steve craft 0 1 0 0 2 0 0 - 0");
        assertTrue(steve.getInventory().contains(Material.ELYTRA));
    }
}
