/*
 * Handles /faction with a single switch on the lowercased first argument. Each branch checks its
 * own argument count, resolves an online target through findPlayer and, where needed, a
 * non-negative number through parseNumber. It then calls one change on the shared level manager
 * from Main and calls Main.updateTabName for the target. The exp and level branches also echo the
 * stored level and experience back through sendState. onTabComplete mirrors the same argument
 * layout, counting positions from the subcommand.
 */
package org.example.Manager.Commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.example.Lore.Factions.Player.Levels;
import org.example.Lore.Factions.Player.PlayerLevel;
import org.example.Lore.Factions.Player.PlayerLevelManager;
import org.example.Main;
import org.example.Manager.Faction.FactionChoice;

/**
 * /faction: admin control of a player's faction experience, level and faction.
 * exp add|set <player> <n>, level <player> <n>, set <player> <death|light|stranger>, reset <player>.
 * Only online players are accepted: the level manager keeps loaded players in memory, and a
 * change to one that is not loaded would be saved over their stored data.
 */
public class ExpManager implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand needs at least a second argument, so this one check also protects the
        // reset branch, which reads args[1] without its own length test.
        if (args.length < 2) {
            sendUsage(sender);
            return true;
        }

        PlayerLevelManager levelManager = Main.getInstance().getLevelManager();
        // Lowercasing lets "EXP" or "Level" match the case labels below.
        String action = args[0].toLowerCase();

        switch (action) {
            case "exp": {
                // /faction exp <add|set> <player> <n>
                if (args.length < 4) {
                    sender.sendMessage(ChatColor.RED + "Использование: /faction exp <add|set> <player> <количество>");
                    return true;
                }
                String mode = args[1].toLowerCase();
                // An unknown mode is refused before any lookup, so a typo never reports a missing
                // player first.
                if (!mode.equals("add") && !mode.equals("set")) {
                    sender.sendMessage(ChatColor.RED + "Неизвестное действие: " + mode);
                    return true;
                }
                Player target = findPlayer(sender, args[2]);
                if (target == null) return true;
                // parseNumber only passes values of 0 or more, so "add" can never lower experience
                // and "set" can never store a negative amount.
                Integer amount = parseNumber(sender, args[3]);
                if (amount == null) return true;

                UUID uuid = target.getUniqueId();
                if (mode.equals("add")) {
                    levelManager.addExperience(uuid, amount);
                    sender.sendMessage(ChatColor.GREEN + "Игроку " + target.getName() + " добавлено " + amount + " опыта.");
                } else {
                    levelManager.setExperience(uuid, amount);
                    sender.sendMessage(ChatColor.GREEN + "Опыт игрока " + target.getName() + " установлен.");
                }
                // The state is read back after the change, so the sender sees the values the level
                // manager actually holds rather than the number that was typed.
                sendState(sender, levelManager.getPlayerLevel(uuid));
                // The tab name update runs last, after the level manager has already stored the
                // new values.
                Main.getInstance().updateTabName(target);
                break;
            }
            case "level": {
                // /faction level <player> <n>; the level manager keeps it within 0..10.
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Использование: /faction level <player> <уровень>");
                    return true;
                }
                Player target = findPlayer(sender, args[1]);
                if (target == null) return true;
                Integer level = parseNumber(sender, args[2]);
                if (level == null) return true;

                levelManager.setLevel(target.getUniqueId(), level);
                sender.sendMessage(ChatColor.GREEN + "Уровень игрока " + target.getName() + " установлен.");
                sendState(sender, levelManager.getPlayerLevel(target.getUniqueId()));
                Main.getInstance().updateTabName(target);
                break;
            }
            case "set": {
                // /faction set <player> <death|light|stranger>; stored in upper case, as FactionChoice does.
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Использование: /faction set <player> <death|light|stranger>");
                    return true;
                }
                Player target = findPlayer(sender, args[1]);
                if (target == null) return true;
                String factionArg = args[2].toLowerCase();
                // The name is checked against the three known factions here, so fromString below
                // is only ever given one of them.
                if (!factionArg.equals("death") && !factionArg.equals("light") && !factionArg.equals("stranger")) {
                    sender.sendMessage(ChatColor.RED + "Неизвестная фракция: " + factionArg);
                    return true;
                }

                Levels.Faction faction = Levels.Faction.fromString(factionArg);
                levelManager.setFaction(target.getUniqueId(), faction.name());
                sender.sendMessage(ChatColor.GREEN + "Фракция игрока " + target.getName() + ": "
                        + Levels.getInstance().getFactionDisplayName(faction));
                Main.getInstance().updateTabName(target);
                break;
            }
            case "reset": {
                // /faction reset <player>: the player is sent back to the faction choice menu.
                Player target = findPlayer(sender, args[1]);
                if (target == null) return true;

                // The faction is cleared before the tab name is updated and the menu is opened, so
                // both of those already see a player without a faction.
                levelManager.clearFaction(target.getUniqueId());
                Main.getInstance().updateTabName(target);
                // The menu opens for the target player, not for the sender who typed the command.
                FactionChoice.openFactionGUI(target);
                sender.sendMessage(ChatColor.GREEN + "Фракция игрока " + target.getName() + " сброшена.");
                break;
            }
            default:
                sendUsage(sender);
                break;
        }
        // Returning true in every case means Bukkit never adds the usage text from plugin.yml;
        // each branch sends its own message instead.
        return true;
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Используйте:");
        sender.sendMessage(ChatColor.GRAY + "/faction exp <add|set> <player> <количество>");
        sender.sendMessage(ChatColor.GRAY + "/faction level <player> <уровень>");
        sender.sendMessage(ChatColor.GRAY + "/faction set <player> <death|light|stranger>");
        sender.sendMessage(ChatColor.GRAY + "/faction reset <player>");
    }

    /**
     * Null, after telling the sender, when nobody of that name is online.
     */
    private Player findPlayer(CommandSender sender, String name) {
        // getPlayerExact needs the whole name and ignores case, so "ste" does not find Steve but
        // "steve" does; players who are offline give null.
        Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Игрок не найден.");
        }
        return target;
    }

    /**
     * Null, after telling the sender, for anything but a whole number of 0 or more.
     */
    private Integer parseNumber(CommandSender sender, String text) {
        try {
            // "abc" and "3000000000" throw here, and "-5" parses but fails the check below. All
            // three fall through to the same error message.
            int value = Integer.parseInt(text);
            if (value >= 0) return value;
        } catch (NumberFormatException ignored) {
        }
        sender.sendMessage(ChatColor.RED + "Неверное число: " + text);
        return null;
    }

    /**
     * Only used after a change, so the PlayerLevel it is given comes from the level manager's
     * getPlayerLevel for an online player.
     */
    private void sendState(CommandSender sender, PlayerLevel level) {
        sender.sendMessage(ChatColor.GRAY + "Уровень: " + level.getLevel() + ", опыт: " + level.getExperience());
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // The first argument always gets the four subcommand names, whichever sender asks.
        if (args.length == 1) {
            completions.addAll(Arrays.asList("exp", "level", "set", "reset"));
            return completions;
        }

        String action = args[0].toLowerCase();
        // exp has its mode first, so the player name comes one argument later.
        int playerArg = action.equals("exp") ? 3 : 2;

        // This branch is checked before the player branch, so the second argument of exp gets the
        // modes rather than player names.
        if (action.equals("exp") && args.length == 2) {
            completions.addAll(Arrays.asList("add", "set"));
        } else if (args.length == playerArg) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
        } else if (action.equals("set") && args.length == 3) {
            completions.addAll(Arrays.asList("death", "light", "stranger"));
        }
        return completions;
    }
}
