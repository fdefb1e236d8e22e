/*
 * Exercises the faction weapons end to end. member() creates a player with a faction and a level,
 * and /item hands out the weapon. Each ability is then triggered the way a player would: changing
 * the held slot, sneaking, use, shoot or attack. The tests assert on health, potion effects,
 * inventory and the messages captured in the output. Faction and level decide both who may hold a
 * weapon and who may craft one, so every test picks them first.
 */
package org.example.Items.Equipable.Weapon.Faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.Items.Material.OtherMaterials;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class FactionWeaponTest extends PluginTest {

    /**
     * Spawns a husk offset by dx and dz from a clone of the player's location.
     */
    private LivingEntity husk(Player p, double dx, double dz) {
        return (LivingEntity) p.getWorld().spawnEntity(p.getLocation().clone().add(dx, 0, dz), EntityType.HUSK);
    }

    @Test
    void factionWeaponsBreakInTheHandsOfAnotherFaction() {
        // A light-faction player at level 10.
        Player steve = member("Steve", "light", 10);
        // Dirt goes into slot 0, and the four weapons follow in slots 1 to 4 in the order given.
        run("Steve give dirt", "Steve /item weapon battle_axe", "Steve /item weapon ritual_dagger",
                "Steve /item weapon speed_spear", "Steve /item weapon light_bow");
        // Selecting each foreign weapon in turn must not leave it in hand: the held slot ends back
        // on slot 0, where the dirt is.
        run("Steve slot 1", "Steve slot 2", "Steve slot 3");
        assertEquals(0, steve.getInventory().getHeldItemSlot());
        // Sixty ticks let the delayed punishments run.
        run("tick 60");
        assertSaw("Топор раскручивается, и попадает по вам!");
        assertSaw("Кинжал расплавляется у вас в руках!");
        assertSaw("Оно рассыпается!");
        // Steve started at full health, so the axe's hit and the dagger's burn together cost him
        // 12.
        assertEquals(8, steve.getHealth(), 1e-9);
        for (int slot = 1; slot <= 3; slot++) assertNull(steve.getInventory().getItem(slot));
        // The bow of light belongs to the light.
        run("Steve slot 4", "tick 60");
        // Unlike slots 1 to 3, slot 4 stays selected and keeps its bow.
        assertEquals(4, steve.getInventory().getHeldItemSlot());
        assertNotNull(find(steve, "Лук Света"));
    }

    @Test
    void speedSpearIsCraftedByStrangersFromLevelNineWithLoyaltyAndHidesItsHolder() {
        Player bob = member("Bob", "stranger", 8);
        // echo shards 0, storm soul 1, rewards 2, trident 3, cores 4, flight soul 5
        run("Bob give echo_shard 2", "Bob /item usable storm_soul", "Bob /item material eclipse_reward 2", "Bob give trident");
        ItemStack cores = OtherMaterials.createCoreOfFlight();
        cores.setAmount(2);
        bob.getInventory().addItem(cores);
        // Rows: shard, storm soul, shard / reward, trident, reward / core, flight soul, core.
        run("Bob /item material flight_soul", "Bob craft 0 1 0 2 3 2 4 5 4");
        // At level 8 the same grid yields nothing; the retry after raising Bob to 9 succeeds.
        assertSaw("[Bob] [craft] no result");
        run("/faction level Bob 9", "Bob craft 0 1 0 2 3 2 4 5 4");
        ItemStack spear = find(bob, "Скоростное копьё");
        assertEquals(3, spear.getEnchantmentLevel(Enchantment.LOYALTY));

        // The spear is moved to hotbar slot 8 so that selecting slot 8 holds it and selecting slot
        // 7 lets it go.
        bob.getInventory().setItem(8, spear);
        run("Bob slot 8");
        assertTrue(bob.hasPotionEffect(PotionEffectType.INVISIBILITY));
        run("Bob slot 7");
        assertFalse(bob.hasPotionEffect(PotionEffectType.INVISIBILITY));
    }

    @Test
    void thrownSpeedSpearHitsDoubleSometimesStunsAndComesBack() {
        Player bob = member("Bob", "stranger", 9);
        run("Bob /item weapon speed_spear");
        LivingEntity target = husk(bob, 0, 5);
        // A thrown trident hits for 8 and the spear doubles it; two throws in five stun.
        for (int i = 0; i < 100 && !target.hasPotionEffect(PotionEffectType.BLINDNESS); i++) {
            target.setHealth(20);
            run("Bob shoot");
            // Only throws that did not stun are checked: 20 - 2 × 8 leaves 4.
            if (!target.hasPotionEffect(PotionEffectType.BLINDNESS)) assertEquals(4, target.getHealth(), 1e-9);
        }
        // The stun applies Slowness with amplifier 255.
        assertEquals(255, target.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        // Loyalty brings it back.
        assertNotNull(find(bob, "Скоростное копьё"));
    }

    @Test
    void speedSpearRushHitsWhatIsOnItsPathOnly() {
        Player bob = member("Bob", "stranger", 9);
        run("Bob /item weapon speed_spear", "Bob slot 0");
        // One villager stands 4 blocks along +z, on the rush's path. The other stands at (6, 3),
        // off to the side.
        LivingEntity inLine = (LivingEntity) bob.getWorld().spawnEntity(bob.getLocation().add(0, 0, 4), EntityType.VILLAGER);
        LivingEntity beside = (LivingEntity) bob.getWorld().spawnEntity(bob.getLocation().add(6, 0, 3), EntityType.VILLAGER);
        // Sneaking starts the rush, and twenty ticks let it travel through the villager in line.
        run("Bob sneak on", "tick 20");
        assertSaw("[Bob] [action bar] §5Теневой рывок!");
        assertTrue(inLine.getHealth() < 20);
        assertEquals(20, beside.getHealth(), 1e-9);
    }

    @Test
    void battleAxeWhirlwindHitsAndSlowsAroundThenCoolsDown() {
        // A death-faction player at level 9. The husk at 3 blocks is inside the whirlwind and the
        // one at 9 is outside it.
        Player steve = member("Steve", "death", 9);
        run("Steve /item weapon battle_axe");
        LivingEntity near = husk(steve, 3, 0);
        LivingEntity far = husk(steve, 9, 0);
        steve.setSneaking(true);
        run("Steve use");
        assertSaw("[Steve] [action bar] §4Кровавый Вихрь");
        assertTrue(near.getHealth() < 20);
        assertTrue(near.hasPotionEffect(PotionEffectType.SLOWNESS));
        assertEquals(20, far.getHealth(), 1e-9);
        // A second use straight away hits the cooldown and prints the remaining time.
        run("Steve use");
        assertSaw("Кровавый Вихрь через");
    }

    @Test
    void bowOfLightStacksPowerPerShotAndMarksWhatItHits() {
        Player alex = member("Alex", "light", 9);
        run("Alex /item weapon light_bow");
        LivingEntity target = husk(alex, 0, 5);
        // The target gets 100 health so two arrows cannot kill it before the effects are read.
        target.setMaxHealth(100);
        target.setHealth(100);
        run("Alex shoot", "Alex shoot");
        assertSaw("Стаков силы: 1/10");
        assertSaw("Стаков силы: 2/10");
        assertTrue(target.hasPotionEffect(PotionEffectType.GLOWING));
        assertTrue(target.hasPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void bowOfLightMissResetsItsStacks() {
        // No target is spawned, so every arrow misses.
        member("Alex", "light", 9);
        run("Alex /item weapon light_bow", "Alex shoot", "Alex shoot");
        assertSaw("[Alex] [action bar] §cПромах! Стаки сброшены");
        // The first miss resets the stacks, so the count never reaches 2.
        assertFalse(saw("Стаков силы: 2/10"));
    }

    @Test
    void ritualDaggerTradesHealthForStrengthThatGrowsWithLevel() {
        // The level-0 use costs 6 health and gives Strength I (amplifier 0) for 400 ticks.
        Player steve = member("Steve", "death", 0);
        run("Steve /item weapon ritual_dagger", "Steve sneak on", "Steve use");
        assertEquals(14, steve.getHealth(), 1e-9);
        assertEquals(0, steve.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        assertEquals(400, steve.getPotionEffect(PotionEffectType.STRENGTH).getDuration());

        // Health is refilled before each use so every cost is measured from 20.
        steve.setHealth(20);
        run("/faction level Steve 5", "Steve use");
        // At level 5 the cost is 12 (20 to 8) and the duration rises to 600 ticks.
        assertEquals(8, steve.getHealth(), 1e-9);
        assertEquals(600, steve.getPotionEffect(PotionEffectType.STRENGTH).getDuration());

        steve.setHealth(20);
        run("/faction level Steve 8", "Steve use");
        // At level 8 the strength rises to amplifier 1 and lasts 800 ticks.
        assertEquals(1, steve.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        assertEquals(800, steve.getPotionEffect(PotionEffectType.STRENGTH).getDuration());
    }
}
