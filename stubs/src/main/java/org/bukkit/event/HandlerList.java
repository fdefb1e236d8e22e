package org.bukkit.event;

// Stand-in for the server API: removes a listener's handlers from the server's plugin manager.
import org.bukkit.Bukkit;
import standin.PluginManagerImpl;

public final class HandlerList {
    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        ((PluginManagerImpl) Bukkit.getPluginManager()).unregisterAll(listener);
    }
}
