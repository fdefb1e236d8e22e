/*
 * Forces each world event with /event and checks its effects after one tick, then stops it and
 * checks that the effects end or stop coming. The effects are weather, blocks turning to ice or
 * sand, mob replacements, potion effects on monsters, meteors, falling frogs and sanity loss. Each
 * test restarts without random events so only the forced event runs. spawn leaves a single mob of
 * a chosen type with only players around it, so the counts by type are exact. The fire-on-hit test
 * drives the strange rain directly through the plug-in.
 */
package org.example.Global.Events.WeatherEvents.EventList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.example.Global.Events.EventsPluginTest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each world event started by an admin: it acts on its timers until it is stopped. */
class WorldEventsTest extends EventsPluginTest {
    private World world;

    @BeforeEach
    void steveOutside() throws Exception {
        startWithoutRandomEvents();
        world = server.world("world");
        join("Steve");
    }

    private long count(EntityType type) {
        // Dead entities can still be listed after a replacement, so they are left out of the
        // count.
        return world.getEntities().stream().filter(e -> e.getType() == type && !e.isDead()).count();
    }

    /**
     * Spawns one mob of the type with nothing else around but the players: the plug-in's world mobs take the place of
     * one zombie or skeleton in twenty.
     */
    private LivingEntity spawn(EntityType type) {
        Entity mob;
        // When the plug-in's own mob takes the place of the spawn, the returned entity is not
        // valid and the loop spawns again.
        do mob = world.spawnEntity(new Location(world, 6, 64, 6), type); while (!mob.isValid());
        // This also clears any replacement mobs left from failed tries, so the counts start from
        // this one mob.
        for (Entity other : world.getEntities()) if (other != mob && other.getType() != EntityType.PLAYER) other.remove();
        return (LivingEntity) mob;
    }

    @Test
    void freezeBringsSnowIceAndStraysUntilItEnds() {
        spawn(EntityType.SKELETON);
        // The two water blocks must turn to ice once the freeze starts.
        run("setblock 2 64 2 water", "setblock 3 64 3 water", "/event force freeze", "tick 1");
        assertSaw("Заморозки начинаются!");
        assertTrue(world.hasStorm());
        assertEquals(Material.ICE, world.getBlockAt(2, 64, 2).getType());
        assertEquals(Material.ICE, world.getBlockAt(3, 64, 3).getType());
        // The skeleton is replaced: none is left and one stray exists.
        assertEquals(0, count(EntityType.SKELETON));
        assertEquals(1, count(EntityType.STRAY));

        run("/event stop freeze");
        // A skeleton spawned after the stop must still be one 200 ticks later, which shows the
        // replacement ended.
        spawn(EntityType.SKELETON);
        run("tick 200");
        assertSaw("Заморозки закончились.");
        assertFalse(world.hasStorm());
        assertEquals(1, count(EntityType.SKELETON));
    }

    @Test
    void droughtTurnsGroundToSandAndZombiesToHusksUntilItEnds() {
        spawn(EntityType.ZOMBIE);
        run("/event force drought", "tick 1");
        assertSaw("Засуха начинается!");
        assertSaw("[Steve] §cЖар собирается вокруг вас...");
        int sand = 0;
        // Scans an 11 by 5 by 11 box around the origin for sand.
        for (int x = -5; x <= 5; x++) for (int y = 62; y <= 66; y++) for (int z = -5; z <= 5; z++) {
            if (world.getBlockAt(x, y, z).getType() == Material.SAND) sand++;
        }
        // Either two or three sand blocks are accepted.
        assertTrue(sand == 2 || sand == 3, "sand blocks: " + sand);
        assertEquals(0, count(EntityType.ZOMBIE));
        assertEquals(1, count(EntityType.HUSK));

        run("/event stop drought");
        spawn(EntityType.ZOMBIE);
        run("tick 200");
        assertSaw("Засуха закончилась.");
        assertEquals(1, count(EntityType.ZOMBIE));
    }

    @Test
    void meteorsFallOnPlayersUnderOpenSkyEveryFiveSeconds() {
        run("/event force meteor_shower", "tick 1");
        assertSaw("Метеоритный дождь начинается!");
        // orElseThrow fails the test if no fireball was spawned.
        Entity meteor = world.getEntities().stream().filter(e -> e.getType() == EntityType.FIREBALL).findFirst().orElseThrow();
        assertEquals("Метеорит", meteor.getCustomName());
        // The meteor starts above height 80, so it falls onto the player.
        assertTrue(meteor.getLocation().getY() > 80);

        // A roof over the player keeps the meteors away.
        run("setblock 0 70 0 stone");
        // Existing fireballs are cleared, so any fireball after 100 ticks (five seconds, one
        // meteor period) would be a new one.
        world.getEntities().stream().filter(e -> e.getType() == EntityType.FIREBALL).forEach(Entity::remove);
        run("tick 100");
        assertEquals(0, count(EntityType.FIREBALL));

        run("/event stop meteor_shower");
        assertSaw("Метеоритный дождь закончился.");
    }

    @Test
    void mobHitsSetPlayersOnFireInMeteorsAndStrangeRainAndMovingMobsFreeze() {
        LivingEntity zombie = spawn(EntityType.ZOMBIE);
        // The entity id lets the commands address this zombie.
        String mob = "mob " + zombie.getEntityId();
        Player steve = join("Steve");
        // The event is stopped right after the hit, yet the 60 fire ticks (three seconds) set by
        // the hit remain.
        run("/event force meteor_shower", mob + " hit Steve", "/event stop meteor_shower");
        assertEquals(60, steve.getFireTicks());
        steve.setFireTicks(0);
        // Neither /event nor the hourly start knows the strange rain.
        plugin.getNatureSaturationEvent().start();
        run(mob + " hit Steve");
        assertEquals(60, steve.getFireTicks());
        plugin.getNatureSaturationEvent().end();
        // The zombie's move under the freeze gives it slowness.
        run("/event force freeze", mob + " move 7 64 7");
        assertTrue(zombie.hasPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void frogRainDropsFrogsOrSlimesFromTheStormUntilItEnds() {
        run("/event force frog_rain", "tick 1");
        assertSaw("Начался дождь из лягушек!");
        assertTrue(world.hasStorm());
        // One frog or slime has fallen after the first tick.
        assertEquals(1, count(EntityType.FROG) + count(EntityType.SLIME));

        run("tick 600");
        // 600 ticks later exactly one more has fallen.
        assertEquals(2, count(EntityType.FROG) + count(EntityType.SLIME));

        run("/event stop frog_rain", "tick 600");
        assertSaw("Дождь из лягушек закончился.");
        assertFalse(world.hasStorm());
        // After the stop, another 600 ticks add nothing.
        assertEquals(2, count(EntityType.FROG) + count(EntityType.SLIME));
    }

    @Test
    void darknessAndBloodyMoonStrengthenMonstersUntilTheyEnd() {
        LivingEntity zombie = spawn(EntityType.ZOMBIE);
        // The horse is no monster, so it must not get speed.
        LivingEntity horse = (LivingEntity) world.spawnEntity(zombie.getLocation(), EntityType.HORSE);
        run("/event force darkness", "tick 1");
        assertSaw("Непросветная тьма началась!");
        assertTrue(zombie.hasPotionEffect(PotionEffectType.SPEED) && zombie.hasPotionEffect(PotionEffectType.STRENGTH));
        assertFalse(horse.hasPotionEffect(PotionEffectType.SPEED));
        run("/event stop darkness");
        assertSaw("Тьма рассеялась.");
        assertFalse(zombie.hasPotionEffect(PotionEffectType.STRENGTH));
        // The first event run also grants the first_event advancement.
        assertSaw("eclipse:first_event");

        run("/event force bloody_moon", "tick 1");
        assertSaw("Кровавая луна начинается!");
        assertTrue(zombie.hasPotionEffect(PotionEffectType.STRENGTH));
        run("/event stop bloody_moon");
        assertSaw("Кровавая луна закончилась.");
        // After the bloody moon ends, the zombie has no speed effect either.
        assertFalse(zombie.hasPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void prosperityWeakensMonstersUntilItEnds() {
        LivingEntity zombie = spawn(EntityType.ZOMBIE);
        run("/event force prosperity", "tick 1");
        assertSaw("Вы ощущаете процветание!");
        assertTrue(zombie.hasPotionEffect(PotionEffectType.SLOWNESS) && zombie.hasPotionEffect(PotionEffectType.WEAKNESS));
        run("/event stop prosperity");
        assertSaw("Процветание прекратилось.");
        assertFalse(zombie.hasPotionEffect(PotionEffectType.WEAKNESS));
    }

    @Test
    void exhaustionTakesSanityNowAndThenUntilItEnds() {
        run("/event force exhaustion");
        assertSaw("Вы ощущаете истощение!");
        // One player in ten loses 5 sanity on each 20-second pass.
        for (int i = 0; i < 300 && !saw("Рассудок: §c-5 "); i++) run("tick 400");
        assertSaw("Рассудок: §c-5 ");
        run("/event stop exhaustion");
        assertSaw("Истощение прекратилось.");
    }
}
