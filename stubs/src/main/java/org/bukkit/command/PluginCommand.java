package org.bukkit.command;

// Stand-in for the server API: PluginCommand, written from the plug-in's callers.
import org.bukkit.plugin.Plugin;

/**
 * A command that a plug-in declares in its plugin.yml. It is a class (not an interface) because it is
 * the {@link Command} handed to the executor.
 */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.tabCompleter = completer;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }
}
