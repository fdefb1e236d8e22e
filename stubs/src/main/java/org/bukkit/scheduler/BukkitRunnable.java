package org.bukkit.scheduler;

// Stand-in for the server API: BukkitRunnable, written from the plug-in's callers.
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A task that schedules itself and can cancel itself from inside {@link #run()}. */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTask(Plugin plugin) {
        checkNotYetScheduled();
        return setTask(Bukkit.getScheduler().runTask(plugin, this));
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotYetScheduled();
        return setTask(Bukkit.getScheduler().runTaskLater(plugin, this, delay));
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return setTask(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
    }

    public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return setTask(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period));
    }

    public synchronized void cancel() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        task.cancel();
    }

    public synchronized boolean isCancelled() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        return task.isCancelled();
    }

    public synchronized int getTaskId() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        return task.getTaskId();
    }

    /** Used by the scheduler when this runnable is handed to it directly. */
    public synchronized BukkitTask setTask(BukkitTask task) {
        // Bukkit's BukkitRunnable has no public setter like this; here it replaces any task
        // already set, without the already-scheduled check that the run methods make.
        this.task = task;
        return task;
    }

    private void checkNotYetScheduled() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
    }
}
