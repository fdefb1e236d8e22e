/*
 * Checks the custom enchantments end to end through scripted commands. A book is given, put on an
 * anvil with an item and the result is shift-clicked out. The tests then read the level from the
 * item's persistent data and its lore, and check combat outcomes such as damage, potion effects
 * and chat lines. Effects that trigger by chance are retried in loops until they show up.
 */
package org.example.Enchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

import standin.Out;

/**
 * Each test starts its own players with member and checks chat output through assertSaw and saw.
 */
class EnchantmentsTest extends PluginTest {

    /** Puts the book of the enchant on a new item of the material on the anvil; the result lands in slot 0. */
    private ItemStack enchant(Player p, String enchant, int level, String material) {
        String n = p.getName();
        // The book goes to slot 0 and the new item to slot 1 only when the inventory starts empty,
        // which is why tests clear it before calling this again.
        run(n + " /book " + enchant + " " + level, n + " give " + material, n + " anvil 1 0", n + " click 2 shift", n + " slot 0");
        return p.getInventory().getItem(0);
    }

    private int level(ItemStack item, String key) {
        // The level is stored under a key in the plugin's namespace named after the enchant, for
        // example "echo_strike".
        Integer level = item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, key),
                org.bukkit.persistence.PersistentDataType.INTEGER);
        // A missing key counts as level 0, so an item without that enchant gives 0 rather than
        // throwing.
        return level == null ? 0 : level;
    }

    /** A spider: one zombie spawn in twenty becomes a werewolf instead. */
    private LivingEntity spider(Player p, double dx, double dz) {
        // The spider is placed relative to the player, so dx and dz are offsets in blocks from
        // them.
        return (LivingEntity) p.getWorld().spawnEntity(p.getLocation().clone().add(dx, 0, dz), EntityType.SPIDER);
    }

    /** Damage one hit of the player does to a fresh villager (it has twenty health). */
    private double hit(Player p) {
        LivingEntity villager = (LivingEntity) p.getWorld().spawnEntity(p.getLocation().clone().add(0, 0, 2), EntityType.VILLAGER);
        double before = villager.getHealth();
        run(p.getName() + " attack " + villager.getEntityId());
        // The villager's health loss is the damage, for example 20 - 14 = 6 for a six-damage hit.
        return before - villager.getHealth();
    }

    @Test
    void echoStrikeHitsTheMobsAroundAKillButNoPlayers() {
        Player steve = member("Steve", "stranger", 0);
        Player alex = member("Alex", "stranger", 0);
        ItemStack sword = enchant(steve, "echo_strike", 1, "iron_sword");
        assertEquals(1, level(sword, "echo_strike"));
        assertTrue(sword.getItemMeta().getLore().contains("§7Эхо удара I"));
        LivingEntity victim = spider(steve, 0, 3);
        LivingEntity near = spider(steve, 1.5, 3);
        alex.teleport(steve.getLocation().clone().add(-1.5, 0, 3));
        victim.setHealth(1);
        // The victim has one health left, so this hit kills it and sets off the echo.
        run("Steve attack " + victim.getEntityId());
        assertTrue(near.getHealth() < near.getMaxHealth());
        // Alex stands as close to the kill as the damaged spider but keeps all twenty health,
        // because the echo skips players.
        assertEquals(20, alex.getHealth());
        assertSaw("Эхо удара разнеслось вокруг!");
    }

    @Test
    void eclipseFeverSometimesDropsTheEclipseBlessing() {
        Player steve = member("Steve", "stranger", 0);
        enchant(steve, "eclipse_fever", 2, "iron_sword");
        // The blessing drops only by chance, so up to 500 kills are tried, stopping at the first
        // message.
        for (int i = 0; i < 500 && !saw("Затмение радуется вашим действиям"); i++) {
            LivingEntity spider = spider(steve, 0, 0);
            spider.setHealth(1);
            run("Steve attack " + spider.getEntityId());
        }
        // Twenty ticks pass before the item is looked for.
        run("tick 20");
        assertNotNull(find(steve, "Благословление Затмения."));
    }

    @Test
    void vampireSometimesRegeneratesTheKiller() {
        Player steve = member("Steve", "stranger", 0);
        enchant(steve, "vampire", 2, "iron_sword");
        // Regeneration is applied only on some kills, so the loop stops once the effect appears.
        for (int i = 0; i < 500 && !steve.hasPotionEffect(PotionEffectType.REGENERATION); i++) {
            LivingEntity spider = spider(steve, 0, 2);
            spider.setHealth(1);
            run("Steve attack " + spider.getEntityId());
        }
        // Level II: Regeneration III for ten seconds.
        assertEquals(2, steve.getPotionEffect(PotionEffectType.REGENERATION).getAmplifier());
        assertEquals(200, steve.getPotionEffect(PotionEffectType.REGENERATION).getDuration());
    }

    @Test
    void hunterMarkSlowsAndMarksTheTargetThenHitsTheMarkHarder() {
        Player steve = member("Steve", "stranger", 0);
        enchant(steve, "hunter_mark", 1, "bow");
        assertSaw("Вы наложили Метку Охотника!");
        LivingEntity target = spider(steve, 0, 5);
        run("Steve shoot");
        // The glow lasts 60 ticks, three seconds.
        assertEquals(60, target.getPotionEffect(PotionEffectType.GLOWING).getDuration());
        assertTrue(target.hasPotionEffect(PotionEffectType.SLOWNESS));
        // The mark adds no damage of its own, nor does any other bow's listener: just the arrow's six.
        assertEquals(target.getMaxHealth() - 6, target.getHealth(), 1e-9);
        run("Steve shoot");
        assertSaw("Стрела попала по уязвимому месту! +3.0 урона");
        // The second arrow does 6 plus the 3 bonus against the mark, so the total loss is 6 + 9 =
        // 15.
        assertEquals(target.getMaxHealth() - 15, target.getHealth(), 1e-9);
    }

    @Test
    void nightPowerAddsTwoPerLevelOnlyAtNight() {
        Player steve = member("Steve", "stranger", 0);
        enchant(steve, "night_power", 2, "iron_sword");
        run("time 1000");
        double day = hit(steve);
        run("time 14000");
        // Night Power II adds 2 × 2 = 4 over the daytime hit.
        assertEquals(day + 4, hit(steve), 1e-9);
    }

    @Test
    void lightPowerAddsTwoPerLevelOnlyByDay() {
        Player steve = member("Steve", "stranger", 0);
        enchant(steve, "light_power", 1, "iron_sword");
        assertSaw("Вы наложили Световую Силу!");
        run("time 14000");
        double night = hit(steve);
        run("time 1000");
        assertEquals(night + 2, hit(steve), 1e-9);
    }

    @Test
    void leafsProtectionOnWornArmourTakesTwoPerLevelOffDamage() {
        Player steve = member("Steve", "stranger", 0);
        ItemStack chestplate = enchant(steve, "leafs_protection", 1, "iron_chestplate");
        LivingEntity spider = spider(steve, 0, 1);
        spider.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(5);
        spider.attack(steve);
        // The chestplate is only carried, not worn, so the spider's full 5 damage lands: 20 - 5 =
        // 15.
        assertEquals(15, steve.getHealth(), 1e-9);
        steve.setHealth(20);
        // A right click with the chestplate in hand puts it on.
        run("Steve use");
        assertEquals(chestplate, steve.getInventory().getChestplate());
        spider.attack(steve);
        // Worn at level I, the enchant takes 2 off the 5: 20 - 3 = 17.
        assertEquals(17, steve.getHealth(), 1e-9);
    }

    @Test
    void sleightOfHandLetsTheHeldItemUseTheActiveSkill() {
        // A name of its own: the haste cooldown outlives the server.
        Player p = member("Juggler", "stranger", 0);
        run("/skill unlock Juggler haste", "Juggler /skill", "Juggler click 0");
        assertSaw("Активный навык:");
        run("Juggler give iron_sword", "Juggler slot 0", "Juggler sneak on", "Juggler use");
        // Without the enchant, sneaking and using the plain sword does not fire the active skill.
        assertFalse(p.hasPotionEffect(PotionEffectType.HASTE));
        p.getInventory().clear();
        enchant(p, "skill_book", 1, "iron_sword");
        assertSaw("Вы наложили Ловкость рук!");
        run("Juggler sneak on", "Juggler use");
        assertTrue(p.hasPotionEffect(PotionEffectType.HASTE));
    }

    @Test
    void anvilMergesEqualLevelsUpAndAddsOthersUpToThree() {
        Player steve = member("Steve", "stranger", 0);
        // I + I = II, then II + II = III, then III + II stays III.
        run("Steve /book echo_strike 1", "Steve /book echo_strike 1", "Steve anvil 0 1", "Steve click 2 shift");
        assertEquals(2, level(steve.getInventory().getItem(0), "echo_strike"));
        run("Steve /book echo_strike 2", "Steve anvil 0 1", "Steve click 2 shift");
        ItemStack three = steve.getInventory().getItem(0);
        assertEquals(3, level(three, "echo_strike"));
        // Merging keeps one lore line for the enchant instead of adding a line on each merge.
        assertEquals(1, three.getItemMeta().getLore().size());
        run("Steve /book echo_strike 2", "Steve anvil 0 1", "Steve click 2 shift");
        assertEquals(3, level(steve.getInventory().getItem(0), "echo_strike"));
        // A book is handed out at level II at most.
        run("Steve /book vampire 3");
        assertEquals(2, level(steve.getInventory().getItem(1), "vampire"));
    }

    @Test
    void hunterMarkKeepsTheHigherLevelInsteadOfAdding() {
        Player steve = member("Steve", "stranger", 0);
        run("Steve /book hunter_mark 1", "Steve /book hunter_mark 2", "Steve anvil 0 1", "Steve click 2 shift");
        assertEquals(2, level(steve.getInventory().getItem(0), "hunter_mark"));
    }

    @Test
    void anvilRefusesRivalEnchants() {
        Player steve = member("Steve", "stranger", 0);
        enchant(steve, "vampire", 1, "iron_sword");
        run("Steve /book eclipse_fever 1", "Steve anvil 0 1");
        // Vampire and Eclipse Fever refuse each other in both orders, and so do Night Power and
        // Light Power; each pair is tried both ways below.
        assertSaw("[anvil] result: none");
        steve.closeInventory();
        steve.getInventory().clear();
        // Clearing the output makes sure the next assertSaw matches only the new anvil attempt.
        Out.clear();
        enchant(steve, "night_power", 1, "iron_sword");
        run("Steve /book light_power 1", "Steve anvil 0 1");
        assertSaw("[anvil] result: none");
        steve.closeInventory();
        steve.getInventory().clear();
        Out.clear();
        enchant(steve, "light_power", 1, "iron_sword");
        run("Steve /book night_power 1", "Steve anvil 0 1");
        assertSaw("[anvil] result: none");
        steve.closeInventory();
        steve.getInventory().clear();
        Out.clear();
        enchant(steve, "eclipse_fever", 1, "iron_sword");
        run("Steve /book vampire 1", "Steve anvil 0 1");
        assertSaw("[anvil] result: none");
        // No result was taken from the anvil, so nothing came back into slot 0.
        assertNull(steve.getInventory().getItem(0));
    }
}
