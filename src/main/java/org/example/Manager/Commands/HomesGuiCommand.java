package org.example.Manager.Commands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.example.Global.Teleports.Homes.HomesGUI;

/**
 * /homes opens the player's homes menu. Clicks in it are handled by the HomesGUI listener that
 * Main registers, which recognises the menu by its title.
 */
public class HomesGuiCommand implements CommandExecutor {

    private final HomesGUI homesGUI = new HomesGUI();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Только для игроков!");
            return true;
        }
        homesGUI.openHomesGUI(player);
        return true;
    }
}
