/*
 * Checks the temperature updates that come every 200 ticks. Storms and rain under open sky cool
 * the player, and a roof keeps the rain off. Long cold brings slowness and damage, and the nether
 * warms the player until the heat effects come. Each test first runs firstTick, so the first
 * update has happened and any random hourly event is stopped before the weather is set.
 */
package org.example.Global.GameChanges.Temperature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class TemperatureSystemTest extends PluginTest {

    @Test
    void aThunderstormUnderOpenSkyCoolsEveryTwoHundredTicks() {
        Player steve = join("Steve");
        firstTick();
        // -0.1 from the storm, +0.025 back toward 35 on each update: 13 updates leave 34.025.
        run("weather thunder", "tick 2600");
        assertEquals(34.025, temperature(steve), 1e-6);
        assertFalse(saw("Вам становится холодно!"));
        // The 14th update brings the temperature to 35 - 14 * 0.075 = 33.95, low enough for the
        // cold message and slowness I.
        run("tick 200");
        assertSaw("[Steve] [action bar] §bВам становится холодно!");
        assertEquals(0, steve.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
    }

    @Test
    void rainCoolsLessAndARoofKeepsItOff() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        firstTick();
        run("weather rain", "Alex move 5 64 5", "setblock 5 70 5 stone", "tick 200");
        // One update in the rain leaves Steve 0.025 below 35, while Alex under the stone stays at
        // 35.
        assertEquals(34.975, temperature(steve), 1e-6);
        assertEquals(35.0, temperature(alex), 1e-6);
    }

    @Test
    void longColdFreezesAndHurts() {
        Player steve = join("Steve");
        firstTick();
        // 8400 ticks is 42 updates of storm cooling.
        run("weather thunder", "tick 8400");
        assertSaw("[Steve] [action bar] §3Вы сильно замерзаете!");
        assertEquals(1, steve.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier());
        assertTrue(steve.getHealth() < 20);
    }

    @Test
    void theNetherWarmsUntilItIsTooHot() {
        Player steve = join("Steve");
        run("Steve move 0 64 0 world_nether");
        firstTick();
        run("tick 2600");
        assertSaw("[Steve] [action bar] §cВам становится жарко!");
        // 6000 more ticks is 30 more updates, enough for weakness II and nausea.
        run("tick 6000");
        assertSaw("[Steve] [action bar] §4Вам слишком жарко!");
        assertEquals(1, steve.getPotionEffect(PotionEffectType.WEAKNESS).getAmplifier());
        assertEquals(0, steve.getPotionEffect(PotionEffectType.NAUSEA).getAmplifier());
    }

    private double temperature(Player player) {
        return plugin.getTemperatureManager().getPlayerTemperature(player.getUniqueId());
    }

    /** Runs the first tick (the first update) and ends the world event the hourly check may start by chance. */
    private void firstTick() {
        run("tick 1");
        GameEvent event = plugin.getEventManager().getCurrentEvent();
        // The running event is stopped by its name so its effects cannot change the temperature.
        if (event != null) run("/event stop " + event.getType().getName());
    }
}
