/*
 * Reads plugin.yml from the plug-in's own resources, builds the main class and its commands, and
 * switches the plug-in on and off while printing to the console as a server would.
 */
package standin;

// Stand-in for the server API: loads a plug-in from its jar or classes, as a server does.
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Reads plugin.yml (name, main, commands), creates the main class, gives it its name, data folder
 * (runDir/plugins/NAME/), logger and commands, and adds it to the plugin manager. {@link #enable} and
 * {@link #disable} call onEnable and onDisable.
 */
public final class PluginLoader {
    private PluginLoader() {
    }

    /** Loads the plug-in from a jar or a directory of classes and resources. */
    public static JavaPlugin load(File jarOrClassesDir, File runDir) {
        if (!jarOrClassesDir.exists()) {
            throw new IllegalArgumentException("No plug-in at " + jarOrClassesDir);
        }
        URL[] urls;
        try {
            urls = new URL[] {jarOrClassesDir.toURI().toURL()};
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        ClassLoader classes = new URLClassLoader(urls, PluginLoader.class.getClassLoader());
        // Resources (plugin.yml, config.yml, saveResource) come from the plug-in's own jar or directory only.
        ClassLoader resources = new URLClassLoader(urls, null);
        return load(classes, resources, runDir);
    }

    /** Loads the plug-in whose classes and plugin.yml are already on this class loader (as in tests). */
    public static JavaPlugin load(ClassLoader loader, File runDir) {
        return load(loader, loader, runDir);
    }

    private static JavaPlugin load(ClassLoader classes, ClassLoader resources, File runDir) {
        Map<String, Object> description = readDescription(resources);
        String name = required(description, "name");
        // Only name, main and commands are read: a missing version is accepted and depend and
        // softdepend do not order loading, unlike a real server, which rejects a plugin.yml
        // without version and loads dependencies first.
        String main = required(description, "main");
        JavaPlugin plugin;
        try {
            Class<?> mainClass = Class.forName(main, true, classes);
            if (!JavaPlugin.class.isAssignableFrom(mainClass)) {
                throw new IllegalArgumentException("main class " + main + " does not extend JavaPlugin");
            }
            plugin = (JavaPlugin) mainClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create main class " + main + " of " + name, e);
        }
        plugin.initialize(name, new File(runDir, "plugins" + File.separator + name), resources, newLogger(name));
        for (PluginCommand command : readCommands(description, plugin)) {
            plugin.addCommand(command);
            Commands.register(command);
        }
        StandinServer.get().pluginManager().addPlugin(plugin);
        plugin.onLoad();
        return plugin;
    }

    /** Calls onEnable; an exception from it is printed with its stack trace and leaves the plug-in disabled. */
    public static void enable(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        Out.println("[Server] INFO Enabling " + plugin.getName());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            report("[Server] SEVERE Error occurred while enabling " + plugin.getName(), e);
            StandinServer.get().scheduler().cancelTasks(plugin);
            plugin.setEnabled(false);
        }
    }

    /** Calls onDisable and cancels the plug-in's tasks. */
    public static void disable(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        Out.println("[Server] INFO Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            report("[Server] SEVERE Error occurred while disabling " + plugin.getName(), e);
        }
        // Only the scheduled tasks are cancelled here, whereas Bukkit's plugin manager also
        // unregisters the plug-in's listeners and services on disable.
        StandinServer.get().scheduler().cancelTasks(plugin);
        plugin.setEnabled(false);
    }

    /** Prints a headline and the stack trace to the console, as a server does when plug-in code throws. */
    public static void report(String headline, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        Out.println(headline);
        Out.println(trace.toString().strip());
    }

    /** A logger that prints "[NAME] LEVEL message" to the console (with the stack trace of a thrown error). */
    public static Logger newLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler() {
            private final java.util.logging.Formatter formatter = new java.util.logging.SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String line = "[" + name + "] " + record.getLevel().getName() + " " + formatter.formatMessage(record);
                if (record.getThrown() == null) {
                    Out.println(line);
                } else {
                    report(line, record.getThrown());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private static Map<String, Object> readDescription(ClassLoader resources) {
        URL url = resources.getResource("plugin.yml");
        if (url == null) {
            throw new IllegalArgumentException("No plugin.yml found");
        }
        try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
            if (!(root instanceof Map)) {
                throw new IllegalArgumentException("plugin.yml is not a map");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) root;
            return map;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read plugin.yml", e);
        }
    }

    private static String required(Map<String, Object> description, String key) {
        Object value = description.get(key);
        if (value == null) {
            throw new IllegalArgumentException("plugin.yml has no " + key);
        }
        return value.toString();
    }

    private static List<PluginCommand> readCommands(Map<String, Object> description, JavaPlugin plugin) {
        List<PluginCommand> result = new ArrayList<>();
        if (!(description.get("commands") instanceof Map<?, ?> commands)) {
            return result;
        }
        for (Map.Entry<?, ?> entry : commands.entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey().toString(), plugin);
            if (entry.getValue() instanceof Map<?, ?> details) {
                if (details.get("description") != null) {
                    command.setDescription(details.get("description").toString());
                }
                if (details.get("usage") != null) {
                    command.setUsage(details.get("usage").toString());
                }
                if (details.get("permission") != null) {
                    command.setPermission(details.get("permission").toString());
                }
                if (details.get("permission-message") != null) {
                    command.setPermissionMessage(details.get("permission-message").toString());
                }
                Object aliases = details.get("aliases");
                List<String> names = new ArrayList<>();
                if (aliases instanceof List<?> list) {
                    list.forEach(a -> names.add(a.toString()));
                } else if (aliases != null) {
                    names.add(aliases.toString());
                }
                command.setAliases(names);
            }
            result.add(command);
        }
        return result;
    }
}
