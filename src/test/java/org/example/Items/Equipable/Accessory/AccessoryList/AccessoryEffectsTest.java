/*
 * Checks what each accessory does once it is in the belt, compared with a player who lacks it
 * where the difference matters. wearing joins a player and gives the named accessories. It then
 * opens the belt from slot 0, shift-clicks every hotbar item whose lore marks it as an accessory
 * into the belt, and closes it. Effects are read from potion effects, health, temperature and
 * recorded chat lines, usually after move or tick commands that let the plugin's checks run.
 */
package org.example.Items.Equipable.Accessory.AccessoryList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Silverfish;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.example.Global.GameChanges.Temperature.TemperatureSystem;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

/** Each accessory acts only while it sits in the belt; grouped by the kind of effect. */
class AccessoryEffectsTest extends PluginTest {

    /** Joins the player with the kit belt in hand and puts the accessories into the belt. */
    private Player wearing(String name, String... accessories) {
        Player p = join(name);
        calm();
        p.setOp(true);
        p.closeInventory();
        for (String id : accessories) run(name + " /item accessory " + id);
        run(name + " slot 0", name + " use");
        // While the belt is open, hotbar slot k is raw slot 36 + k; slot 0 holds the belt itself,
        // so k starts at 1.
        for (int k = 1; k < 9; k++) {
            ItemStack s = p.getInventory().getItem(k);
            if (s != null && s.getItemMeta().getLore().contains(ChatColor.GOLD + "Аксессуар.")) run(name + " click " + (36 + k) + " shift");
        }
        run(name + " close");
        return p;
    }

    private int speed(Player p) {
        PotionEffect e = p.getPotionEffect(PotionEffectType.SPEED);
        // Gives the level the player sees: amplifier 0 counts as 1, and no effect counts as 0.
        return e == null ? 0 : e.getAmplifier() + 1;
    }

    @Test
    void speedAccessoriesHasteNearTheirOwnBlocksAndMoreForSeasonedStrangers() {
        Player steve = wearing("Steve", "nature_ring");
        Player alex = wearing("Alex", "stone_amulet");
        Player bob = wearing("Bob", "sand_boots");
        // Bob becomes a level-7 stranger, which is what gives his boots the stronger haste below.
        run("/faction set Bob stranger", "/faction level Bob 7");
        // Flat grass everywhere: the ring works, the amulet and boots wait for stone and sand.
        run("Steve move 5 64 5", "Alex move 10 64 10", "Bob move 20 64 20");
        assertEquals(1, speed(steve));
        assertEquals(0, speed(alex));
        assertEquals(0, speed(bob));
        // Stone and sand are placed under the next block, and each player steps onto it. The
        // amulet then gives Speed I, and Bob's boots give Speed II.
        run("setblock 11 63 10 stone", "setblock 21 63 20 sand", "Alex move 10 64 11", "Bob move 20 64 21");
        assertEquals(1, speed(alex));
        assertEquals(2, speed(bob));
    }

    @Test
    void nightVisionGogglesGiveNightVisionAtNight() {
        Player steve = wearing("Steve", "night_vision");
        Player alex = join("Alex");
        run("time 18000", "Steve move 1 64 1", "Alex move 3 64 3");
        // At time 18000, midnight, the goggles give 400 ticks of night vision; Alex, without them,
        // gets none.
        assertEquals(400, steve.getPotionEffect(PotionEffectType.NIGHT_VISION).getDuration());
        assertFalse(alex.hasPotionEffect(PotionEffectType.NIGHT_VISION));
        run("Steve use");
        // Steve still holds the belt in slot 0, so using it reopens the belt with the goggles, a
        // diamond horse armour item, in its first slot.
        assertSaw("[Steve] [menu] 0: 1 x DIAMOND_HORSE_ARMOR item name \"§6Очки ночного виденья.\"");
    }

    @Test
    void fireResistAndSoapWardOffHarm() {
        Player steve = wearing("Steve", "fire_resist", "rat_def");
        // The lava hit is built by hand and fired through the plugin manager, so its cancellation
        // can be read directly from the event.
        EntityDamageEvent lava = new EntityDamageEvent(steve, DamageCause.LAVA, 4);
        Bukkit.getPluginManager().callEvent(lava);
        assertTrue(lava.isCancelled());

        Silverfish rat = (Silverfish) steve.getWorld().spawnEntity(steve.getLocation().clone().add(1, 0, 0), EntityType.SILVERFISH);
        rat.setCustomName(ChatColor.GRAY + "Голодная Крыса");
        run("mob " + rat.getEntityId() + " hit Steve");
        // The soap leaves Steve at full health, while Alex, without it, loses 2 of 20 to the same
        // rat.
        assertEquals(20, steve.getHealth(), 1e-9);

        Player alex = join("Alex");
        run("mob " + rat.getEntityId() + " hit Alex");
        assertEquals(18, alex.getHealth(), 1e-9);
        EntityDamageEvent burn = new EntityDamageEvent(alex, DamageCause.LAVA, 4);
        Bukkit.getPluginManager().callEvent(burn);
        assertFalse(burn.isCancelled());
    }

    @Test
    void featherHalvesTheFallDamage() {
        Player steve = wearing("Steve", "falling_resist");
        Player alex = join("Alex");
        run("Steve fall 10", "Alex fall 10");
        // Without the feather a 10-block fall costs 7, vanilla's 10 minus 3; the feather halves
        // that to 3.5.
        assertEquals(20 - 3.5, steve.getHealth(), 1e-9);
        assertEquals(20 - 7, alex.getHealth(), 1e-9);
    }

    @Test
    void hungerBeltFeedsForALevelAndTheRegenerationStoneHealsWhenLeftAlone() {
        Player steve = wearing("Steve", "hunger_belt", "light_regeneration");
        steve.setFoodLevel(10);
        // Over 100 ticks the belt spends levels on food, so food rises above 10 and the level
        // drops below 5, while the stone gives regeneration.
        run("Steve xp 5", "tick 100");
        assertTrue(steve.getFoodLevel() > 10);
        assertTrue(steve.getLevel() < 5);
        assertTrue(steve.hasPotionEffect(PotionEffectType.REGENERATION));
    }

    @Test
    void flameOfSacrificeStrengthensOnANearbyDeathAndTheWerewolfClawCuresRottenFlesh() {
        Player alex = wearing("Alex", "flame_of_sacrifice", "werewolf_claw");
        Player steve = join("Steve");
        // Steve dying near Alex triggers the flame, which announces itself and grants strength.
        steve.setHealth(0);
        assertSaw("[Alex] §cПламя жертвы наполняет тебя силой.");
        assertTrue(alex.hasPotionEffect(PotionEffectType.STRENGTH));

        alex.getInventory().setItem(8, new ItemStack(Material.ROTTEN_FLESH));
        alex.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 600, 0));
        // Eating rotten flesh with the claw removes the Hunger effect added just before; the check
        // comes one tick later.
        run("Alex slot 8", "Alex eat", "tick 1");
        assertFalse(alex.hasPotionEffect(PotionEffectType.HUNGER));
    }

    @Test
    void temperatureAmuletsWarmCoolAndTemper() {
        TemperatureSystem temperature = plugin.getTemperatureManager();
        Player steve = wearing("Steve", "heating_amulet");
        Player alex = wearing("Alex", "cooling_amulet");
        Player bob = wearing("Bob", "temperature_amulet");
        // Bob starts hot, so both the amulet and the drift towards normal pull him down.
        temperature.setPlayerTemperature(bob.getUniqueId(), 38);
        run("tick 200");
        // One update: the amulet's 0.1, then 0.025 back towards the normal 35.
        assertEquals(35 + 0.1 - 0.025, temperature.getPlayerTemperature(steve.getUniqueId()), 1e-9);
        // The cooling amulet mirrors the heating one and ends at 34.925.
        assertEquals(35 - 0.1 + 0.025, temperature.getPlayerTemperature(alex.getUniqueId()), 1e-9);
        // The temperate amulet cools only above 36.
        assertEquals(38 - 0.1 - 0.025, temperature.getPlayerTemperature(bob.getUniqueId()), 1e-9);
    }

    @Test
    void strangerBuffDoublesTheTravellersExperience() {
        Player steve = wearing("Steve", "stranger_buff");
        Player alex = join("Alex");
        run("/faction set Steve stranger", "/faction set Alex stranger");
        alex.teleport(alex.getLocation().clone().add(0, 0, 2000));
        // Both walk 50 blocks along x, Alex 2000 blocks further along z. The buff doubles Steve's
        // travel reward from 5 to 10 XP.
        run("Steve move 50.5 64 0.5", "Alex move 50.5 64 2000.5");
        assertSaw("[Steve] [boss bar] §a+10 XP");
        assertSaw("[Alex] [boss bar] §a+5 XP");
    }

    @Test
    void diamondSightAimsWithACrossbowUntilTheShooterMoves() {
        Player steve = wearing("Steve", "dia_aim");
        steve.getInventory().setItem(8, new ItemStack(Material.CROSSBOW));
        run("Steve slot 8", "Steve use");
        assertSaw("[Steve] [action bar] §7Прицеливание...");
        // Moving three blocks while aiming resets the crossbow's concentration.
        run("Steve move 3 64 3");
        assertSaw("[Steve] [action bar] §cКонцентрация прицеливания сброшена!");
    }
}
