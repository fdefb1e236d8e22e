package org.bukkit.plugin;

// Stand-in for the server API: Plugin, written from the plug-in's callers.
import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/** A loaded plug-in as the rest of the server sees it. */
public interface Plugin {
    String getName();

    File getDataFolder();

    FileConfiguration getConfig();

    void saveConfig();

    void saveResource(String resourcePath, boolean replace);

    Logger getLogger();

    Server getServer();

    boolean isEnabled();
}
