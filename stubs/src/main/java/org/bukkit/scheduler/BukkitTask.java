package org.bukkit.scheduler;

// Stand-in for the server API: BukkitTask, written from the plug-in's callers.
import org.bukkit.plugin.Plugin;

/** A task handed to the scheduler. */
public interface BukkitTask {
    int getTaskId();

    Plugin getOwner();

    boolean isCancelled();

    void cancel();
}
