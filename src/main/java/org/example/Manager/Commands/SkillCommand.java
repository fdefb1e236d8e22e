/*
 * Handles /skill in two ways. With no arguments it opens a SkillGUI for the player. Otherwise
 * unlock and lock go through an op check, a target lookup and a SkillRegistry lookup, and then
 * change the unlocked set held by the injected PlayerSkillManager. The GUI and the op subcommands
 * both work on that same manager.
 */
package org.example.Manager.Commands;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.example.Lore.Skills.System.PlayerSkillManager;
import org.example.Lore.Skills.System.Skill;
import org.example.Lore.Skills.System.SkillGUI;
import org.example.Lore.Skills.System.SkillRegistry;

/**
 * /skill opens the skill menu, where a player picks the active skill from the ones unlocked.
 * Ops also have /skill unlock|lock <player> <id>; it is the only way to give the skills that no
 * level or item unlocks.
 */
public class SkillCommand implements CommandExecutor, TabCompleter {

    /**
     * The same manager instance is handed to every SkillGUI that opens, so the menu and the op
     * subcommands share one state.
     */
    private final PlayerSkillManager manager;

    public SkillCommand(PlayerSkillManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments only players can use the command, because the menu is opened in their
        // own inventory view.
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Только для игроков!");
                return true;
            }
            // A new SkillGUI is built on each call.
            new SkillGUI(manager).openFor(player);
            return true;
        }

        String action = args[0].toLowerCase();
        // Any other first argument only gets the short usage text; ops also see the two
        // subcommands.
        if (!action.equals("unlock") && !action.equals("lock")) {
            sender.sendMessage(ChatColor.YELLOW + "Используйте: /skill");
            if (sender.isOp()) {
                sender.sendMessage(ChatColor.GRAY + "/skill unlock <player> <id>");
                sender.sendMessage(ChatColor.GRAY + "/skill lock <player> <id>");
            }
            return true;
        }

        // The op check comes after the action check, so a non-op who types an unknown word still
        // gets the usage text instead of a refusal.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "У вас нет прав.");
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Использование: /skill " + action + " <player> <id>");
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Игрок не найден.");
            return true;
        }

        // Ids are lowercased before the registry lookup and before being compared with the
        // unlocked set, so "HASTE" and "haste" name the same skill.
        String skillId = args[2].toLowerCase();
        Skill skill = SkillRegistry.get(skillId);
        if (skill == null) {
            sender.sendMessage(ChatColor.RED + "Неизвестный навык: " + skillId);
            return true;
        }

        UUID uuid = target.getUniqueId();
        // Checking the unlocked set first means a repeated unlock or a lock of a skill the player
        // lacks is reported back and changes nothing.
        boolean unlocked = manager.getUnlockedSkills(uuid).contains(skillId);

        if (action.equals("unlock")) {
            if (unlocked) {
                sender.sendMessage(ChatColor.RED + "У игрока уже открыт этот навык.");
                return true;
            }
            manager.unlockSkill(uuid, skillId);
            sender.sendMessage(ChatColor.GREEN + "Навык " + skillId + " открыт игроку " + target.getName() + ".");
        } else {
            if (!unlocked) {
                sender.sendMessage(ChatColor.RED + "У игрока не открыт этот навык.");
                return true;
            }
            manager.lockSkill(uuid, skillId);
            // A locked skill must not stay usable as the active one.
            if (skillId.equals(manager.getActiveSkill(uuid))) {
                // The active skill is cleared only when it is the skill being locked; any other
                // active skill stays as it is.
                manager.setActiveSkill(uuid, null);
            }
            sender.sendMessage(ChatColor.GREEN + "Навык " + skillId + " закрыт игроку " + target.getName() + ".");
        }
        return true;
    }

    /**
     * Only ops get suggestions, since the subcommands are theirs alone.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // The list stays empty for non-ops, so they get no suggestions even though /skill with no
        // arguments works for them.
        if (!sender.isOp()) return completions;

        if (args.length == 1) {
            completions.add("unlock");
            completions.add("lock");
        } else if (args.length == 2) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
        } else if (args.length == 3) {
            // Offers every registered skill id, whether or not the target already has it.
            completions.addAll(SkillRegistry.getAll().keySet());
        }
        return completions;
    }
}
