/*
 * Checks the arguments in order: the sender must be a player, the first argument must name a known
 * enchant, and an optional second argument must be a level from 1 to MAX_LEVEL. Only then does it
 * pass the level to a new instance of the matching enchant class. Tab completion offers the
 * enchant ids, then the level numbers.
 */
package org.example.Manager.Commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.example.Enchantments.AreaSplit;
import org.example.Enchantments.EclipseFever;
import org.example.Enchantments.LeafsProtection;
import org.example.Enchantments.LightPower;
import org.example.Enchantments.LightingArrows;
import org.example.Enchantments.NightPower;
import org.example.Enchantments.SkillEnchant;
import org.example.Enchantments.Vampire;
import org.example.Main;

/**
 * /book <enchant> [level] gives the sender an enchantment book through the enchant class's
 * giveBook, which also tells the player. The level defaults to 1; each giveBook caps it to the
 * levels its book is handed out at (the highest level comes only from the anvil).
 */
public class BookCommand implements CommandExecutor, TabCompleter {

    /**
     * These ids must match the switch cases in onCommand. An id listed here but missing there
     * passes validation and then hands out nothing, since the default branch does nothing.
     */
    private static final List<String> ENCHANTS = Arrays.asList(
            "echo_strike", "eclipse_fever", "vampire", "hunter_mark", "night_power",
            "skill_book", "light_power", "leafs_protection");

    // No enchant goes above level 3, even through the anvil.
    private static final int MAX_LEVEL = 3;

    private final Main plugin;

    public BookCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Только для игроков!");
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Использование: /book <чары> [уровень]");
            return true;
        }

        // Lower-casing lets "Vampire" match "vampire". The unknown-enchant message also shows the
        // lower-cased text.
        String enchant = args[0].toLowerCase();
        if (!ENCHANTS.contains(enchant)) {
            player.sendMessage(ChatColor.RED + "Неизвестные чары: " + enchant);
            return true;
        }

        int level = 1;
        if (args.length >= 2) {
            try {
                level = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                // A non-number becomes 0 so it fails the range check below and gets the same
                // message. For example, "abc" gives 0, which is rejected, and the message shows
                // "abc".
                level = 0;
            }
            // Level 3 passes this check, yet LightPower and LeafsProtection giveBook clamp it to
            // 2.
            if (level < 1 || level > MAX_LEVEL) {
                player.sendMessage(ChatColor.RED + "Неверный уровень: " + args[1] + " (от 1 до " + MAX_LEVEL + ")");
                return true;
            }
        }

        // The book's key is built from the same plugin, so it matches the key held by the
        // registered listener of that enchant.
        switch (enchant) {
            case "echo_strike" -> new AreaSplit(plugin).giveBook(player, level);
            case "eclipse_fever" -> new EclipseFever(plugin).giveBook(player, level);
            case "vampire" -> new Vampire(plugin).giveBook(player, level);
            case "hunter_mark" -> new LightingArrows(plugin).giveBook(player, level);
            case "night_power" -> new NightPower(plugin).giveBook(player, level);
            case "skill_book" -> new SkillEnchant(plugin).giveBook(player, level);
            case "light_power" -> new LightPower(plugin).giveBook(player, level);
            case "leafs_protection" -> new LeafsProtection(plugin).giveBook(player, level);
            default -> {}
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Completions are not narrowed by what has been typed. A third or later argument gets an
        // empty list.
        if (args.length == 1) {
            completions.addAll(ENCHANTS);
        } else if (args.length == 2) {
            for (int level = 1; level <= MAX_LEVEL; level++) {
                completions.add(String.valueOf(level));
            }
        }
        return completions;
    }
}
