package org.bukkit.command;

// Stand-in for the server API: CommandExecutor, written from the plug-in's callers.
/** Runs a command; returning false makes the server show the command's usage. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
