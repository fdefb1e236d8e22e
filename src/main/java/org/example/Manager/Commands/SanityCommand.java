/*
 * Reads the sender's sanity from Main's sanity system and shows it to them in chat.
 */
package org.example.Manager.Commands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.example.Main;

/**
 * /sanity tells the player their current sanity.
 */
public class SanityCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a player has a UUID to look up, so the console is refused.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Только для игроков!");
            return true;
        }
        // The value is read fresh on each call and is not cached here.
        int sanity = Main.getInstance().getSanitySystem().getSanity(player.getUniqueId());
        player.sendMessage(ChatColor.GRAY + "Ваш рассудок: " + ChatColor.AQUA + sanity);
        return true;
    }
}
