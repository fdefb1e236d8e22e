/*
 * Tests /event: forcing and stopping a named event, the error replies, and /event random. The
 * random tests read Main's event instances through suppliers. This shows the random path starts
 * the same objects the getters return, and that the event manager holds and ends them.
 */
package org.example.Manager.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Global.Events.WeatherEvents.System.GameEvent;
import org.example.PluginTest;
import org.junit.jupiter.api.Test;

class EventCommandTest extends PluginTest {

    /** Whether Main's own instance of each event the hourly manager can start is running. */
    private Map<EventType, BooleanSupplier> mainsEvents() {
        // EnumMap keeps keys in enum declaration order, so activeType reports the first running
        // type in that order.
        Map<EventType, BooleanSupplier> events = new EnumMap<>(EventType.class);
        events.put(EventType.METEOR_SHOWER, () -> plugin.getMeteorShowerEvent().isActive());
        events.put(EventType.FREEZE, () -> plugin.getFreezeEvent().isActive());
        events.put(EventType.DROUGHT, () -> plugin.getDrought().isActive());
        events.put(EventType.FROG_RAIN, () -> plugin.getFrogRainEvent().isActive());
        events.put(EventType.DARKNESS, () -> plugin.getDarknessEvent().isActive());
        events.put(EventType.EXHAUSTION, () -> plugin.getExhaustionEvent().isActive());
        events.put(EventType.PROSPERITY, () -> plugin.getProsperityEvent().isActive());
        return events;
    }

    private EventType activeType(Map<EventType, BooleanSupplier> events) {
        for (Map.Entry<EventType, BooleanSupplier> e : events.entrySet()) {
            if (e.getValue().getAsBoolean()) return e.getKey();
        }
        // Null when none of the seven events is running.
        return null;
    }

    @Test
    void forceAndStopRunMainsEventAndTellEveryone() {
        join("Steve");
        run("/event force darkness");
        assertSaw("[Steve] §bЗапущен ивент: Тьма!");
        assertSaw("[Steve] §5Непросветная тьма началась!");
        assertTrue(plugin.getDarknessEvent().isActive());
        run("/event stop darkness");
        assertSaw("[Steve] §5Тьма рассеялась.");
        assertFalse(plugin.getDarknessEvent().isActive());
    }

    @Test
    void activeOrUnknownEventAndMissingTypeGetTheirErrors() {
        // Forcing freeze twice hits the already-active check, stop without a type gets the usage
        // line, and begin is an unknown action.
        run("/event force freeze", "/event force freeze", "/event force nothing", "/event stop", "/event begin freeze");
        assertSaw("[console] §cИвент уже активен.");
        assertSaw("[console] §cНеизвестный тип ивента: nothing");
        assertSaw("[console] §cИспользование: /event stop <type>");
        assertSaw("[console] §eНеизвестное действие: begin");
    }

    // The manager starts Main's instances (which the command and the listeners read), and
    // DARKNESS gives the darkness event. Shuffled starts are driven until every type has come up.
    @Test
    void randomStartsEachOfMainsEventsDarknessIncluded() {
        Map<EventType, BooleanSupplier> events = mainsEvents();
        Set<EventType> started = EnumSet.noneOf(EventType.class);
        // Up to 500 draws, ending early once all seven types have come up; each started event is
        // stopped so the next draw begins with none running.
        for (int i = 0; i < 500 && started.size() < events.size(); i++) {
            run("/event random");
            EventType type = activeType(events);
            assertNotNull(type, "/event random started none of Main's events");
            started.add(type);
            run("/event stop " + type.getName());
        }
        // If a type never came up in 500 draws, the sets differ and the test fails.
        assertEquals(events.keySet(), started);
    }

    // /event random goes through Main's manager, which then holds the event and ends it.
    @Test
    void randomGoesThroughMainsManagerWhichEndsTheEventOnTime() {
        Map<EventType, BooleanSupplier> events = mainsEvents();
        run("/event random");
        GameEvent current = plugin.getEventManager().getCurrentEvent();
        assertNotNull(current, "Main's manager does not know the event /event random started");
        assertEquals(current.getType(), activeType(events));
        // Seconds times 20 gives ticks: a 300-second event runs for 6000 ticks, after which the
        // manager holds no event and the instance is inactive.
        run("tick " + (current.getDuration().toSeconds() * 20));
        assertNull(plugin.getEventManager().getCurrentEvent());
        assertFalse(events.get(current.getType()).getAsBoolean());
    }
}
