package org.bukkit.plugin.java;

// Stand-in for the server API: JavaPlugin, written from the plug-in's callers.
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * The base class of a plug-in's main class. {@code standin.PluginLoader} creates the subclass and
 * calls {@link #initialize} before anything else, then {@link #setEnabled}.
 */
public abstract class JavaPlugin implements Plugin {
    private static final Map<Class<?>, JavaPlugin> INSTANCES = new LinkedHashMap<>();

    private String name;
    private File dataFolder;
    private File configFile;
    private ClassLoader resources;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        synchronized (INSTANCES) {
            INSTANCES.put(getClass(), this);
        }
    }

    /** Called once by the loader: name and data folder from plugin.yml, where resources come from, logger. */
    public final void initialize(String name, File dataFolder, ClassLoader resources, Logger logger) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        this.resources = resources;
        this.logger = logger;
    }

    /** Called by the loader for each command of plugin.yml. */
    public final void addCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(), command);
    }

    /** The most recently created instance of the given main class. */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        synchronized (INSTANCES) {
            JavaPlugin p = INSTANCES.get(clazz);
            if (p == null) {
                throw new IllegalArgumentException(clazz.getName() + " is not a loaded plug-in class");
            }
            return clazz.cast(p);
        }
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** Called by the loader around onEnable/onDisable. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The command of this plug-in with the given name or alias, or null when plugin.yml declares none. */
    public PluginCommand getCommand(String name) {
        String key = name.toLowerCase();
        PluginCommand command = commands.get(key);
        if (command != null) {
            return command;
        }
        for (PluginCommand c : commands.values()) {
            for (String alias : c.getAliases()) {
                if (alias.equalsIgnoreCase(key)) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder (empty when there is none). */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** The bundled resource of the plug-in's jar or classes, or null. */
    public InputStream getResource(String filename) {
        URL url = resources.getResource(filename.replace('\\', '/'));
        if (url == null) {
            return null;
        }
        try {
            return url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName()
                        + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
