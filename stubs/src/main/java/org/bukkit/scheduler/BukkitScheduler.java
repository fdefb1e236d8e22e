package org.bukkit.scheduler;

// Stand-in for the server API: BukkitScheduler, written from the plug-in's callers.
import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on server ticks. A delay or period below one tick counts as one tick: a task never
 * runs in the tick (or call) that scheduled it.
 */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    /** Returns the task id. */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    void cancelTask(int taskId);

    void cancelTasks(Plugin plugin);

    boolean isQueued(int taskId);
}
