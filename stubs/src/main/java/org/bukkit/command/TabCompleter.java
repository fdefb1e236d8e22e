package org.bukkit.command;

// Stand-in for the server API: TabCompleter, written from the plug-in's callers.
import java.util.List;

/** Suggests the next argument of a command; null lets the server suggest player names. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
