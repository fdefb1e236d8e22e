/*
 * Tests the sanity system: a drain of one point every 3600 ticks that is saved to
 * playersanity.yml, extra drain in the Nether, recovery for the light faction, penalties for
 * killing players, and the eclipse events below twenty sanity, including ash mobs whose drops are
 * marked with an ash key. firstTick runs the first drain and stops any world event started at
 * random, so the numbers stay predictable.
 */
package org.example.Lore.Sanity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class SanityTest extends PluginTest {

    @Test
    void sanityDrainsByOneEveryThreeMinutesAndIsSaved() {
        Player steve = join("Steve");
        // The first tick drains one point, from 100 to 99.
        firstTick();
        assertSaw("[Steve] [action bar] §7Рассудок: §c-1 §7(§e100 → 99§7)");
        // Three minutes is 3600 ticks: after 3599 it is still 99, and the next tick makes it 98.
        run("tick 3599");
        assertEquals(99, sanity(steve));
        run("tick 1");
        assertEquals(98, sanity(steve));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "playersanity.yml"));
        // The value is saved under sanity.<uuid>.
        assertEquals(98, saved.getInt("sanity." + steve.getUniqueId()));
    }

    @Test
    void theNetherDrainsMoreAndLightFromLevelOneRecovers() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        run("/faction set Alex light", "/faction level Alex 1", "Steve move 0 64 0 world_nether");
        firstTick();
        // In the Nether the first tick takes 3 (100 → 97), while Alex, light at level 1, rises
        // from 100 to 101.
        assertEquals(97, sanity(steve));
        assertEquals(101, sanity(alex));
    }

    @Test
    void killingAPlayerCostsTenAndFiveForTheDeathFaction() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        firstTick();
        // The 100 damage kills Alex: Steve goes from 99 to 89.
        alex.damage(100, steve);
        assertEquals(89, sanity(steve));
        run("/faction set Steve death", "tick 1");
        alex.damage(100, steve);
        // As death, the next kill costs another 5, from 89 to 84.
        assertEquals(84, sanity(steve));
    }

    @Test
    void atTwentyOrLessTheEclipseSpeaksAndAshMobsComeAndDropAsh() {
        Player steve = join("Steve");
        LivingEntity ash = null;
        // Two spawns come at 70% and one more at 30%: drive until one comes.
        for (int i = 0; i < 50 && ash == null; i++) {
            steve.setHealth(20);
            plugin.getSanitySystem().setSanity(steve, 10);
            ash = ashMob();
        }
        assertNotNull(ash);
        // Any one of the three eclipse messages is accepted.
        assertTrue(saw("[Затмение]") || saw("Затмение жаждет свежей крови.") || saw("самообладание покидает вас"));

        ash.damage(1000, steve);
        // The first dropped item entity in the world is taken as the ash mob's drop.
        Item drop = (Item) steve.getWorld().getEntities().stream().filter(e -> e instanceof Item).findFirst().orElseThrow();
        assertTrue(drop.getItemStack().getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "ash"), PersistentDataType.BYTE));
        // Killing an ash mob completes the eclipse:ash_kill advancement.
        assertTrue(steve.getAdvancementProgress(Bukkit.getAdvancement(new NamespacedKey("eclipse", "ash_kill"))).isDone());
    }

    private LivingEntity ashMob() {
        for (Entity e : server.world("world").getEntities()) {
            // Ash mobs are recognized by the text "Эш-" in their name.
            if (e instanceof LivingEntity living && e.getName().contains("Эш-")) return living;
        }
        return null;
    }

    private int sanity(Player player) {
        return plugin.getSanitySystem().getSanity(player.getUniqueId());
    }

    /** Runs the first tick (the first drain) and ends the world event the hourly check may start by chance. */
    private void firstTick() {
        run("tick 1");
        GameEvent event = plugin.getEventManager().getCurrentEvent();
        // An active event is stopped by its type name, so it cannot affect sanity in the test.
        if (event != null) run("/event stop " + event.getType().getName());
    }
}
