package org.example.Manager.Commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.example.Global.Eclipse.EclipseCreate;
import org.example.Global.Teleports.SpawnMirror;
import org.example.Main;

/**
 * /gods: admin tools for the Eclipse altar and the spawn points.
 * create puts the altar at the player's feet, destroyer gives the debug destroyer item, and
 * setspawn <main|death|light|stranger> saves the player's position as that spawn, which the spawn
 * mirror and the faction choice teleport to.
 */
public class GodsManager implements CommandExecutor, TabCompleter {

    private static final List<String> SPAWN_TYPES = Arrays.asList("main", "death", "light", "stranger");

    private final Main plugin;

    public GodsManager(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every tool works at the player's own position or inventory.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Только для игроков!");
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(ChatColor.YELLOW + "Используйте:");
            player.sendMessage(ChatColor.GRAY + "/gods create");
            player.sendMessage(ChatColor.GRAY + "/gods destroyer");
            player.sendMessage(ChatColor.GRAY + "/gods setspawn <main|death|light|stranger>");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "create":
                // The constructor sets the plugin that the static methods use. EclipseCreate sends
                // its own message with the coordinates.
                new EclipseCreate(plugin);
                EclipseCreate.onEclipseCreate(player);
                // EclipseInteract reads the altar position only when it is built, at start-up.
                player.sendMessage(ChatColor.GRAY + "Алтарь начнёт отвечать после перезапуска сервера.");
                break;
            case "destroyer":
                EclipseCreate.EclipseDestroyItem(player);
                player.sendMessage(ChatColor.GREEN + "Вы получили уничтожитель затмения.");
                break;
            case "setspawn":
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Использование: /gods setspawn <main|death|light|stranger>");
                    return true;
                }
                String type = args[1].toLowerCase();
                if (!SPAWN_TYPES.contains(type)) {
                    player.sendMessage(ChatColor.RED + "Неизвестный тип спавна: " + type);
                    return true;
                }
                new SpawnMirror(plugin).setSpawn(player, type);
                Location loc = player.getLocation();
                player.sendMessage(ChatColor.GREEN + "Спавн " + type + " установлен: "
                        + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
                break;
            default:
                player.sendMessage(ChatColor.RED + "Неизвестное действие: " + args[0]);
                break;
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            completions.addAll(Arrays.asList("create", "destroyer", "setspawn"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("setspawn")) {
            completions.addAll(SPAWN_TYPES);
        }
        return completions;
    }
}
