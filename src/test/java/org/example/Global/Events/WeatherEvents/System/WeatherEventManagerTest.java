/*
 * Tests the hourly random event checker and the move handling under events. One test restarts the
 * server until the first-tick check starts an event. It then checks the saved start time, that
 * /event refuses a second event, and that the end message comes exactly at the event's duration in
 * ticks. Another shows that a saved start time keeps the checker idle for ten hours. The third
 * fires EntityMoveEvent by hand to check slowness under freeze and water breathing under frog
 * rain.
 */
package org.example.Global.Events.WeatherEvents.System;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.example.Global.Events.EventsPluginTest;
import org.junit.jupiter.api.Test;

import io.papermc.paper.event.entity.EntityMoveEvent;

class WeatherEventManagerTest extends EventsPluginTest {

    /**
     * The expected end message for each type, looked up for whichever type the hourly check
     * started.
     */
    private static final Map<EventType, String> END_TEXT = Map.of(
            EventType.METEOR_SHOWER, "Метеоритный дождь закончился.",
            EventType.FREEZE, "Заморозки закончились.",
            EventType.DROUGHT, "Засуха закончилась.",
            EventType.FROG_RAIN, "Дождь из лягушек закончился.",
            EventType.DARKNESS, "Тьма рассеялась.",
            EventType.EXHAUSTION, "Истощение прекратилось.",
            EventType.PROSPERITY, "Процветание прекратилось.");

    @Test
    void hourlyCheckStartsARandomEventThatEndsAfterItsDuration() {
        // The check runs on the first tick after a start and then every hour; about one check in three starts an
        // event, so the server is started again until one does.
        run("tick 1");
        // Restarts up to 60 times until the first-tick check starts an event.
        for (int start = 0; start < 60 && !plugin.getEventManager().isEventRunning(); start++) {
            restart();
            run("tick 1");
        }
        join("Steve");
        WeatherEventManager manager = plugin.getEventManager();
        GameEvent event = manager.getCurrentEvent();
        assertNotNull(event);
        assertNotNull(YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml")).getString("last-event-time"));
        // The started event is the plug-in's own one, which the admin command sees.
        run("/event force " + event.getType().getName());
        assertSaw("Ивент уже активен.");

        String end = END_TEXT.get(event.getType());
        // The duration in seconds times 20 ticks; a 600-second event gives 12000 ticks.
        int ticks = (int) event.getDuration().toSeconds() * 20;
        // 100 ticks before the end no end message may be seen; the next 100 ticks must bring it.
        run("tick " + (ticks - 100));
        assertFalse(saw(end));
        run("tick 100");
        assertSaw(end);
        assertFalse(manager.isEventRunning());
    }

    @Test
    void aSavedStartTimeKeepsTheHourlyCheckQuietAfterARestart() throws Exception {
        startWithoutRandomEvents();
        // 72000 ticks is one hour at 20 ticks per second, so ten hours pass with no event.
        run("tick " + 10 * 72000);
        assertFalse(plugin.getEventManager().isEventRunning());
    }

    @Test
    void movingEntitiesAndPlayersAreSlowedByFreezeAndEntitiesBreatheInFrogRain() throws Exception {
        startWithoutRandomEvents();
        World world = server.world("world");
        LivingEntity horse = (LivingEntity) world.spawnEntity(new Location(world, 5, 64, 5), EntityType.HORSE);
        // Before any event, a horse's move leaves it with no effects.
        Bukkit.getPluginManager().callEvent(new EntityMoveEvent(horse));
        assertTrue(horse.getActivePotionEffects().isEmpty());

        Player steve = join("Steve");
        run("/event force freeze", "Steve move 6 64 5");
        Bukkit.getPluginManager().callEvent(new EntityMoveEvent(horse));
        // 400 ticks is twenty seconds of slowness, the same for the moving horse and the moving
        // player.
        assertEquals(400, horse.getPotionEffect(PotionEffectType.SLOWNESS).getDuration());
        assertEquals(400, steve.getPotionEffect(PotionEffectType.SLOWNESS).getDuration());

        run("/event stop freeze", "/event force frog_rain");
        Bukkit.getPluginManager().callEvent(new EntityMoveEvent(horse));
        assertTrue(horse.hasPotionEffect(PotionEffectType.WATER_BREATHING));
        // Once the freeze has stopped, the move under frog rain gives water breathing and no
        // slowness.
        assertFalse(horse.hasPotionEffect(PotionEffectType.SLOWNESS));
    }
}
