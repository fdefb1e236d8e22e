/*
 * Adds players to the zombie infection or removes them from it, by command. The syntax is "/zombie
 * <add|remove> <player>", and it works only on players who are online. It checks membership in the
 * shared ZombieInfection first, so adding an infected player or removing a healthy one only
 * reports an error. On a change, both the sender and the target get a message.
 */
package org.example.Manager.Commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.example.Main;
import org.example.Manager.ZombieInfection;

public class ZombieCommand implements CommandExecutor {

    /**
     * Read once when the command object is constructed, so Main's ZombieInfection must already
     * exist by then.
     */
    ZombieInfection infection = Main.getInstance().getZombieInfection();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length<2) {
            sender.sendMessage(ChatColor.YELLOW + "/zombie <add|remove> <player>");
            return true;
        }

        // Only online players are found, and only by their full name; partial names return null.
        Player target = Bukkit.getPlayerExact(args[1]);

        if (target==null){
            sender.sendMessage(ChatColor.RED + "Игрок не найден.");
            return true;
        }
        // The target is looked up before the action word is checked, so even an invalid action
        // needs an online player before the usage line is shown.
        switch (args[0].toLowerCase()){
            case "add":
                // Checking first keeps a player from being added twice and gives the sender a
                // distinct error instead.
                if (infection.contains(target.getUniqueId())) {
                    sender.sendMessage(ChatColor.RED + "Игрок уже заражён.");
                    return true;
                }
                infection.addPlayer(target.getUniqueId());
                sender.sendMessage(ChatColor.GREEN + "Игрок заражён.");
                target.sendMessage(ChatColor.DARK_GREEN + "Вы заражены...");
                break;
            case "remove":
                // Removing someone who is not infected is refused with a message rather than
                // passed on to ZombieInfection.
                if (!infection.contains(target.getUniqueId())) {
                    sender.sendMessage(ChatColor.RED + "Игрок не заражён.");
                    return true;
                }
                infection.removePlayer(target.getUniqueId());
                sender.sendMessage(ChatColor.GREEN + "Заражение снято.");
                target.sendMessage(ChatColor.GRAY + "Вы больше не заражены.");
                break;

            default:
                sender.sendMessage(ChatColor.YELLOW + "/zombie <add|remove> <player>");
                break;
        }
        return true;
    }
}
