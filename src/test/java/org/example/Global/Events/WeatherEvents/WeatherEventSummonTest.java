/*
 * Checks the night checker that starts darkness and the bloody moon by the world clock. Each test
 * sets the clock to night (13000) or morning (23000) and runs 400 ticks so one check sees it. The
 * tests loop over nights until an event starts and then check that morning ends it. One test
 * counts the started nights over 200 to show that each night start is rolled only once.
 */
package org.example.Global.Events.WeatherEvents;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.example.Global.Events.EventsPluginTest;
import org.junit.jupiter.api.Test;
import standin.Out;

/** The night checker runs from the start (Main.LoadEvents). */
class WeatherEventSummonTest extends EventsPluginTest {

    @Test
    void darknessFallsOnSomeNightsAndLiftsInTheMorning() throws Exception {
        startWithoutRandomEvents();
        join("Steve");
        // The checker looks at the clock every 400 ticks; each round is one night start and one morning.
        for (int night = 0; night < 300 && !saw("Darkness has naturally started"); night++) {
            run("time 13000", "tick 400");
            if (!saw("Darkness has naturally started")) run("time 23000", "tick 400");
        }
        assertSaw("[Steve] §5Непросветная тьма началась!");
        assertTrue(plugin.getDarknessEvent().isActive());

        run("time 23000", "tick 400");
        assertSaw("Тьма рассеялась.");
        assertFalse(plugin.getDarknessEvent().isActive());
    }

    @Test
    void aDarknessLiftsInTheFirstMorningOfAServerStartedAtTimeZero() throws Exception {
        startWithoutRandomEvents();
        // 24000 ticks from time zero reach the first morning, which must end the forced darkness.
        run("/event force darkness", "tick 24000");
        assertFalse(plugin.getDarknessEvent().isActive());
    }

    @Test
    void eachNightStartIsRolledOnceSoAboutOneNightInTenGetsAnEvent() throws Exception {
        startWithoutRandomEvents();
        // Several checks in one night would each roll 10%, which gives about 27% of nights (54 of 200).
        for (int night = 0; night < 200; night++) run("time 12900", "tick 1300", "time 23000", "tick 400");
        long rolls = Out.LINES.stream().filter(l -> l.endsWith("naturally started in world: world")).count();
        // Below 40 of 200 keeps the count well under the 54 that several rolls a night would give.
        assertTrue(rolls < 40, rolls + " of 200 nights");
    }

    @Test
    void aBloodyMoonRisesOnSomeNightsAndSetsInTheMorning() throws Exception {
        startWithoutRandomEvents();
        for (int night = 0; night < 3000 && !plugin.getBloodyMoonEvent().isActive(); night++) {
            // Morning comes first in each round, so any event from before ends before the next
            // night start.
            run("time 23000", "tick 400", "time 13000", "tick 400");
        }
        assertTrue(plugin.getBloodyMoonEvent().isActive());
        run("time 23000", "tick 400");
        assertFalse(plugin.getBloodyMoonEvent().isActive());
    }
}
