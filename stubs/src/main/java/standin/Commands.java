/*
 * Keeps commands in a map keyed by name and runs them much as a server's command map does, but
 * sends every message as plain text without colour codes.
 */
package standin;

// Stand-in for the server API: the server's command map (dispatch and tab completion).
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * The commands of the loaded plug-ins by name. A later registration of the same name replaces the
 * earlier one (a plug-in loaded again in a new server).
 */
public final class Commands {
    public static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";
    public static final String NO_PERMISSION = "I'm sorry, but you do not have permission to perform this command.";
    public static final String INTERNAL_ERROR = "An internal error occurred while attempting to perform this command";

    private static final Map<String, PluginCommand> COMMANDS = new LinkedHashMap<>();

    private Commands() {
    }

    public static synchronized void register(PluginCommand command) {
        COMMANDS.put(command.getName().toLowerCase(), command);
    }

    public static synchronized void clear() {
        COMMANDS.clear();
    }

    /** The command with this name or alias (case-insensitive), or null. */
    public static synchronized PluginCommand get(String label) {
        String key = label.toLowerCase();
        PluginCommand command = COMMANDS.get(key);
        if (command != null) {
            return command;
        }
        for (PluginCommand c : COMMANDS.values()) {
            for (String alias : c.getAliases()) {
                if (alias.equalsIgnoreCase(key)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Runs "/name args" or "name args" as the sender. Returns whether the command exists; an unknown one
     * is reported to the sender.
     */
    public static boolean dispatch(CommandSender sender, String line) {
        String text = stripSlash(line).strip();
        if (text.isEmpty()) {
            return false;
        }
        String[] words = text.split(" +");
        String label = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = get(label);
        if (command == null) {
            sender.sendMessage(UNKNOWN);
            return false;
        }
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + command.getPlugin().getName()
                    + " - plugin is disabled.");
            return true;
        }
        if (!permitted(sender, command)) {
            String message = command.getPermissionMessage();
            // An empty permission message sends the default text here, whereas a server sends
            // nothing for it; a set message is sent as is, without a server's <permission>
            // replacement and line split.
            sender.sendMessage(message == null || message.isEmpty() ? NO_PERMISSION : message);
            return true;
        }
        CommandExecutor executor = command.getExecutor();
        boolean ok = false;
        try {
            ok = executor != null && executor.onCommand(sender, command, label, args);
        } catch (Throwable e) {
            PluginLoader.report("[Server] SEVERE Unhandled exception executing command '" + label + "' in plugin "
                    + command.getPlugin().getName(), e);
            sender.sendMessage(INTERNAL_ERROR);
            return true;
        }
        if (!ok && !command.getUsage().isEmpty()) {
            for (String usageLine : command.getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(usageLine);
            }
        }
        return true;
    }

    /**
     * The suggestions for the last word of a partly typed line. With no space yet, the command names the
     * sender may use; otherwise the command's tab completer, or online player names when it has none or
     * it answers null.
     */
    public static List<String> complete(CommandSender sender, String line) {
        String text = stripSlash(line);
        int space = text.indexOf(' ');
        if (space < 0) {
            TreeSet<String> names = new TreeSet<>();
            synchronized (Commands.class) {
                for (PluginCommand c : COMMANDS.values()) {
                    if (!permitted(sender, c)) {
                        continue;
                    }
                    List<String> labels = new ArrayList<>(c.getAliases());
                    labels.add(c.getName());
                    for (String l : labels) {
                        if (l.toLowerCase().startsWith(text.toLowerCase())) {
                            names.add("/" + l);
                        }
                    }
                }
            }
            return new ArrayList<>(names);
        }
        String label = text.substring(0, space);
        String[] args = text.substring(space + 1).split(" ", -1);
        PluginCommand command = get(label);
        if (command == null || !permitted(sender, command) || !command.getPlugin().isEnabled()) {
            return new ArrayList<>();
        }
        TabCompleter completer = command.getTabCompleter();
        List<String> result = null;
        if (completer != null) {
            try {
                result = completer.onTabComplete(sender, command, label, args);
            } catch (Throwable e) {
                PluginLoader.report("[Server] SEVERE Unhandled exception during tab completion for command '/" + label
                        + "' in plugin " + command.getPlugin().getName(), e);
                return new ArrayList<>();
            }
        }
        if (result != null) {
            return new ArrayList<>(result);
        }
        // Unlike a server's fallback, these names are neither sorted nor limited to players the
        // sender can see.
        String last = args[args.length - 1].toLowerCase();
        List<String> players = new ArrayList<>();
        for (Player p : StandinServer.get().onlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(last)) {
                players.add(p.getName());
            }
        }
        return players;
    }

    private static boolean permitted(CommandSender sender, PluginCommand command) {
        String permission = command.getPermission();
        // The permission is checked as one name, whereas a server also accepts several separated
        // by semicolons and allows the command when the sender has any of them.
        return permission == null || permission.isEmpty() || sender.hasPermission(permission);
    }

    private static String stripSlash(String line) {
        String text = line.stripLeading();
        return text.startsWith("/") ? text.substring(1) : text;
    }
}
