package org.bukkit.command;

// Stand-in for the server API: CommandSender, written from the plug-in's callers.
/** Whoever runs a command: a player or the console. */
public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();
}
