/*
 * Schedules and runs one weather event at a time. An hourly timer checks that no event is running,
 * that six hours have passed since the last start and that a one-in-three roll succeeds, then
 * starts a random registered event. The start time is saved to the plugin config so the cooldown
 * survives restarts. A delayed task ends the event after its duration and clears the current slot.
 */
package org.example.Global.Events.WeatherEvents.System;

import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Main;

public class WeatherEventManager {
    private final Plugin plugin;
    /**
     * Suppliers look up the event objects from the main plugin at start time rather than at
     * construction.
     */
    private final Map<EventType, Supplier<GameEvent>> registeredEvents = new HashMap<>();
    private GameEvent currentEvent;
    /**
     * Null means no recorded start, so the six-hour cooldown does not apply.
     */
    private Instant lastEventTime;

    public WeatherEventManager(Plugin plugin) {
        this.plugin = plugin;
        // Loaded before the timer starts so its first run already sees the saved cooldown.
        loadLastEventTime();
        registeredEvents.put(EventType.METEOR_SHOWER, () -> Main.getInstance().getMeteorShowerEvent());
        registeredEvents.put(EventType.FREEZE, () -> Main.getInstance().getFreezeEvent());
        registeredEvents.put(EventType.DROUGHT, () -> Main.getInstance().getDrought());
        registeredEvents.put(EventType.FROG_RAIN, () -> Main.getInstance().getFrogRainEvent());
        registeredEvents.put(EventType.DARKNESS, () -> Main.getInstance().getDarknessEvent());
        registeredEvents.put(EventType.EXHAUSTION, () -> Main.getInstance().getExhaustionEvent());
        registeredEvents.put(EventType.PROSPERITY, () -> Main.getInstance().getProsperityEvent());

        startHourlyChecker();
    }

    private void startHourlyChecker() {
        // The period is 72000 ticks, which is 3600 s or one hour at 20 ticks per second. The delay
        // of 0 makes the first check run at once.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (currentEvent != null) return;

                // toHours truncates, so 5 h 59 min gives 5 and the check is skipped.
                if (lastEventTime != null && Duration.between(lastEventTime, Instant.now()).toHours() < 6)
                    return;

                // Proceeds only when the roll is at most 0.33, roughly a third of the checks that
                // pass the earlier gates.
                if (Math.random() > 0.33)
                    return;

                startRandomEvent();
            }
        }.runTaskTimer(plugin, 0L, 72000L);
    }


    /**
     * Shuffles the types and starts the first one whose supplier returns non-null. If every
     * supplier returns null, nothing starts.
     */
    public void startRandomEvent() {
        List<EventType> types = new ArrayList<>(registeredEvents.keySet());
        Collections.shuffle(types);

        for (EventType type : types) {
            GameEvent event = registeredEvents.get(type).get();
            if (event != null) {
                startEvent(event);
                break;
            }
        }
    }

    /**
     * Sets currentEvent without checking it; the hourly checker is what skips while an event runs.
     */
    public void startEvent(GameEvent event) {
        currentEvent = event;
        lastEventTime = Instant.now();
        saveLastEventTime();
        event.start();

        // The delay is whole seconds times 20. For example, a 5-minute duration gives 300 × 20 =
        // 6000 ticks, and fractions of a second are dropped.
        new BukkitRunnable() {
            @Override
            public void run() {
                event.end();
                currentEvent = null;
            }
        }.runTaskLater(plugin, event.getDuration().toSeconds() * 20L);
    }

    public boolean isEventRunning() {
        return currentEvent != null;
    }

    public GameEvent getCurrentEvent() {
        return currentEvent;
    }

    private void saveLastEventTime() {
        FileConfiguration config = plugin.getConfig();
        // Stored as an ISO-8601 Instant string, which loadLastEventTime parses back.
        config.set("last-event-time", lastEventTime.toString());
        plugin.saveConfig();
    }

    private void loadLastEventTime() {
        String time = plugin.getConfig().getString("last-event-time");
        if (time != null) {
            try {
                // An unparsable value is ignored and leaves lastEventTime null, which means no
                // cooldown.
                lastEventTime = Instant.parse(time);
            } catch (DateTimeParseException ignored) {}
        }
    }
}
