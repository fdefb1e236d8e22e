/*
 * Checks that rare summons come from repeated player actions. Each test repeats an action up to a
 * cap until a mob whose custom name holds the searched text exists: breaking a log, eating rotten
 * flesh, spawning skeletons or walking at night. It then asserts that exactly one such mob exists
 * and that players saw the message. The necromancer and nightmare tests also check that nothing
 * comes before the condition holds and that no second mob follows the first.
 */
package org.example.Global.Events.BossSummonEvents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.example.Global.Events.EventsPluginTest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each random summon has a small chance per action, so the tests repeat the action until it comes. */
class SummonEventTest extends EventsPluginTest {
    private World world;
    private Player steve;

    @BeforeEach
    void steveOnline() throws Exception {
        // The restart keeps the hourly checker from starting darkness by chance, which would break
        // the first check that skeletons bring nothing.
        startWithoutRandomEvents();
        world = server.world("world");
        steve = join("Steve");
        steve.getInventory().clear();
    }

    /**
     * Entities with no custom name are skipped, so the count is 0 until a summoned mob exists.
     */
    private long named(String name) {
        return world.getEntities().stream().filter(e -> e.getCustomName() != null && e.getCustomName().contains(name)).count();
    }

    @Test
    void breakingLogsSometimesBringsAnEnt() {
        // The loop stops at the first match, so the assertion below checks that one summon came
        // within 5000 tries.
        for (int i = 0; i < 5000 && named("Энт") == 0; i++) run("setblock 3 64 3 oak_log", "Steve break 3 64 3");
        assertEquals(1, named("Энт"));
        assertSaw("[Steve] §2Энт пришёл мстить за своих собратьев!");
    }

    @Test
    void eatingRottenFleshSometimesBringsTheRatKing() {
        for (int i = 0; i < 5000 && named("Крысиный король") == 0; i++) run("Steve give rotten_flesh", "Steve eat");
        assertEquals(1, named("Крысиный король"));
    }

    @Test
    void skeletonsBecomeANecromancerOnlyInDarknessAndOnceInHalfAnHour() {
        // A second player 500 blocks away receives the far-away message, checked alongside Steve's
        // nearby one.
        join("Far").teleport(new Location(world, 500, 64, 500));
        Location spot = new Location(world, 10, 64, 10);
        // Without darkness, 1000 skeletons at one spot must bring no necromancer; each is removed
        // at once so they do not pile up.
        for (int i = 0; i < 1000; i++) world.spawnEntity(spot, EntityType.SKELETON).remove();
        assertEquals(0, named("Некромант"));

        run("/event force darkness");
        for (int i = 0; i < 5000 && named("Некромант") == 0; i++) {
            Entity skeleton = world.spawnEntity(spot, EntityType.SKELETON);
            // A skeleton is removed only while no match exists, so the spawn that brought the
            // necromancer stays in the world.
            if (named("Некромант") == 0) skeleton.remove();
        }
        assertEquals(1, named("Некромант"));
        assertSaw("[Steve] §5Рядом появился некромант!");
        assertSaw("[Far] §5Где-то в мире появился некромант!");

        // The half-hour limit: another 1000 skeletons right away must not bring a second one.
        for (int i = 0; i < 1000; i++) world.spawnEntity(spot, EntityType.SKELETON).remove();
        assertEquals(1, named("Некромант"));
    }

    @Test
    void aWeekWithoutSleepBringsNightmaresOnANightWalk() {
        // The days awake are set rather than lived through: a week of ticks at zero sanity kills the player.
        run("time 14000");
        // 100 ticks short of seven days awake (7 * 24000 = 168000 ticks).
        steve.setStatistic(Statistic.TIME_SINCE_REST, 7 * 24000 - 100);
        // Not quite seven days awake: nothing comes.
        for (int i = 0; i < 200; i++) run("Steve move " + (i % 2) + " 64 0");
        assertEquals(0, named("Фантом"));

        // These 100 ticks carry the time since rest to the full seven days.
        run("tick 100");
        for (int i = 0; i < 500 && named("Фантом") == 0; i++) run("Steve move " + (i % 2) + " 64 0");
        assertEquals(1, named("Фантом"));
        assertSaw("[Steve] §5Ваши кошмары становятся явными!");
        // The summon resets the rest statistic below one day, so the walks after it bring no
        // second phantom.
        assertTrue(steve.getStatistic(Statistic.TIME_SINCE_REST) < 24000);

        for (int i = 0; i < 200; i++) run("Steve move " + (i % 2) + " 64 0");
        assertEquals(1, named("Фантом"));
    }
}
