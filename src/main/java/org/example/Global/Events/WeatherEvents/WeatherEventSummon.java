/*
 * Watches world time to start night events and end them in the morning. startTimeChecker schedules
 * checkWorldTime every 400 ticks. For each world, checkWorldTime rolls a BloodyMoon or Darkness
 * event once per night window and ends both events once per morning. Two per-world maps of the
 * last handled tick keep a window from firing twice, and each handler clears the other map's entry
 * so the next night or morning can fire. clearCache and clearCacheForWorld reset these records.
 */
package org.example.Global.Events.WeatherEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;
import org.example.Main;

public class WeatherEventSummon {
    private final Main plugin;
    private final Logger logger;
    private BukkitRunnable timeChecker;

    /**
     * Both maps are keyed by world name and hold the getTime() tick at which that world's night or
     * morning was last handled.
     */
    private final Map<String, Long> lastProcessedNight = new HashMap<>();
    private final Map<String, Long> lastProcessedMorning = new HashMap<>();

    public WeatherEventSummon(Main plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    public void startTimeChecker() {
        // Cancelling the old timer first keeps repeated calls from leaving two timers running.
        stopTimeChecker();

        this.timeChecker = new BukkitRunnable() {
            @Override
            public void run() {
                checkWorldTime();
            }
        };

        timeChecker.runTaskTimer(plugin, 0L, 400L);

        logger.info("[EVENT] Time checker started");
    }

    public void stopTimeChecker() {
        if (timeChecker != null && !timeChecker.isCancelled()) {
            timeChecker.cancel();
            timeChecker = null;
            logger.info("[EVENT] Time checker stopped");
        }
    }

    private void checkWorldTime() {
        // While the event manager reports an event running, no world is checked or recorded, so a
        // night window that passes in that time is never rolled.
        if (plugin.getEventManager().isEventRunning()) {
            return;
        }

        for (World world : Bukkit.getWorlds()) {
            String worldName = world.getName();
            long currentTime = world.getTime();

            // Проверка НАЧАЛА НОЧИ (13000-13399 тиков: один период проверки, так что ночь бросается один раз)
            if (isNightJustStarted(currentTime)) {
                Long lastNightProcessed = lastProcessedNight.get(worldName);
                // A night counts only if it was never recorded or was recorded more than 100 ticks
                // earlier. With a record of 13050, a check at 13100 is skipped because 13050 is
                // not below 13000.
                if (lastNightProcessed == null || lastNightProcessed < (currentTime - 100)) {
                    // Новая ночь в этом мире
                    lastProcessedNight.put(worldName, currentTime);
                    handleNightStart(world);
                }
            }

            // Проверка НАЧАЛА УТРА (23000-23399 тиков: не уже периода проверки, 400 тиков)
            // A recorded night still present in daytime (e.g. after sleeping past the window) also counts as morning.
            Long nightRecord = lastProcessedNight.get(worldName);
            if (isMorningJustStarted(currentTime) || (nightRecord != null && currentTime < 13000)) {
                Long lastMorningProcessed = lastProcessedMorning.get(worldName);
                if (lastMorningProcessed == null || lastMorningProcessed < (currentTime - 100)) {
                    // Новое утро в этом мире
                    lastProcessedMorning.put(worldName, currentTime);
                    handleMorningStart(world);
                }
            }
        }
    }

    private void handleNightStart(World world) {
        // Without this, a morning checked at the same tick as the last recorded one (say 23100
        // both times) would be skipped as a duplicate.
        lastProcessedMorning.remove(world.getName());

        // Only 10% of night starts roll an event; of those, 10% are BloodyMoon, so about 1%
        // BloodyMoon and 9% Darkness overall.
        if (!(Math.random() < 0.10)) return;
        if (Math.random() <= 0.10) {
            logger.info("[EVENT] BloodyMoon has naturally started in world: " + world.getName());

            // An event that is already active is left running, not restarted.
            if (!plugin.getBloodyMoonEvent().isActive()) {
                plugin.getBloodyMoonEvent().start();
            }
        }
        else {
            logger.info("[EVENT] Darkness has naturally started in world: " + world.getName());

            if (!plugin.getDarknessEvent().isActive()) {
                plugin.getDarknessEvent().start();
            }
        }
    }

    private void handleMorningStart(World world) {
        logger.info("[EVENT] Morning started in world: " + world.getName());

        // The night events take no world, so the first world to reach morning ends them.
        if (plugin.getDarknessEvent().isActive()) {
            plugin.getDarknessEvent().end();
        }
        if (plugin.getBloodyMoonEvent().isActive()) {
            plugin.getBloodyMoonEvent().end();
        }

        // Removing the night record stops the daytime fallback in checkWorldTime from firing again
        // on later checks. Otherwise a morning record of 1000 would be passed by a check at 1500,
        // since 1000 < 1400.
        lastProcessedNight.remove(world.getName());
    }

    private boolean isNightJustStarted(long currentTime) {
        return currentTime >= 13000 && currentTime < 13400;
    }

    private boolean isMorningJustStarted(long currentTime) {
        return currentTime >= 23000 && currentTime < 23400;
    }

    /**
     * Forgetting every record makes the next window in each world count as new. The daytime
     * fallback also stays off until a night is recorded again.
     */
    public void clearCache() {
        lastProcessedNight.clear();
        lastProcessedMorning.clear();
        logger.info("[EVENT] Time check cache cleared");
    }

    public void clearCacheForWorld(String worldName) {
        lastProcessedNight.remove(worldName);
        lastProcessedMorning.remove(worldName);
    }
}
