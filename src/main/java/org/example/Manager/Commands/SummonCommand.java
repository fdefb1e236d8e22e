/*
 * Handles a two-word summon command of the form category then name, where the category is
 * miniboss, boss or mob, and spawns the matching creature at the calling player's location. Boss
 * and miniboss names go to one shared SummonInstance, while ordinary mobs use their own spawn
 * methods. Each successful spawn sends the player a green confirmation in chat. The tab completer
 * offers the same category and name lists, filtered by what has been typed so far, so any name
 * added to onCommand needs a matching entry in onTabComplete for players to discover it.
 */
package org.example.Manager.Commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.example.Global.Events.BossSummonEvents.SummonInstance;
import org.example.Main;
import org.example.Mobs.WorldMobs.OverWorld.Rat;
import org.example.Mobs.WorldMobs.OverWorld.SkeletonWarrior;
import org.example.Mobs.WorldMobs.OverWorld.Werewolf;

public class SummonCommand implements CommandExecutor, TabCompleter {

    /**
     * Created once when the command object is built, so Main.getInstance() must already return the
     * plugin at that point; every later call reuses this one SummonInstance.
     */
    SummonInstance summonInstance = new SummonInstance(Main.getInstance());

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With fewer than two words nothing is spawned and no message is sent; returning true
        // stops Bukkit from printing the command's usage text.
        if (args.length<2){
            return true;
        }
        // Console and other non-player senders are ignored because every spawn needs the sender's
        // location.
        if (!(sender instanceof Player)) return true; // Только для игроков

        Player player = (Player) sender;
        // Both words are lowercased, so "/summon MiniBoss Rat_King" reaches the "rat_king" case
        // and calls summonRatKing.
        String type = args[0].toLowerCase(); // Получаем тип (boss/miniboss/mob)
        String name = args[1].toLowerCase(); // Получаем имя моба

        // A category other than miniboss, boss or mob matches none of these branches and falls
        // through to the final return with no message.
        if (type.equals("miniboss")) {
            switch (name) {
                case "ent":
                    summonInstance.summonEnt(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали энта!");
                    break;
                case "phantom":
                    summonInstance.summonNightmarePhantom(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали кошмарного фантома!");
                    break;
                case "nekromant":
                    summonInstance.summonNekromant(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали некромнта!");
                    break;
                case "rat_king":
                    summonInstance.summonRatKing(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали короля крыс!");
                    break;

                // An unknown name gets an error message and returns at once, skipping the
                // confirmation sent by the matched cases.
                default:
                    player.sendMessage("§cНеизвестный мини-босс: " + name);
                    return true;
            }
        } else if (type.equals("boss")) {
            switch (name) {
                case "glitch":
                    summonInstance.summonUnstable(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали Глитча!");
                    break;
                case "ent_possessed":
                    summonInstance.summonPossessedEnt(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали Одержимого Энта!");
                    break;
                case "phantom_possessed":
                    summonInstance.summonPossessedPhantom(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали Одержимого Фантома!");
                    break;
                case "nekromant_possessed":
                    summonInstance.summonPossessedNekromant(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали Одержимого Некроманта!");
                    break;
                case "waked_up":
                    summonInstance.summonWakedUp(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали Пробуждённого!");
                    break;
                case "possessed":
                    summonInstance.summonPossessed(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали Одержимого!");
                    break;

                default:
                    player.sendMessage("§cНеизвестный босс: " + name);
                    return true;
            }
        } else if (type.equals("mob")) {
            switch (name) {
                case "rat":
                    // Rat is spawned through a static method, while the werewolf and warrior cases
                    // build a new instance with the plugin on every call.
                    Rat.spawnRatLoc(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали крысу!");
                    break;
                case "werewolf":
                    Werewolf werewolf = new Werewolf(Main.getInstance());
                    werewolf.spawnWerewolf(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали оборотня!");
                    break;
                case "warrior":
                    SkeletonWarrior warrior = new SkeletonWarrior(Main.getInstance());
                    warrior.spawnSkeletonWarrior(player.getLocation());
                    player.sendMessage(ChatColor.GREEN + "Вы призывали скелета-воина!");
                    break;


                default:
                    player.sendMessage("§cНеизвестный моб: " + name);
                    return true;
            }
        }
        // The method always returns true, so Bukkit never shows the usage text for this command.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Stays empty for a third or later word, so nothing is suggested there.
        List<String> completions = new ArrayList<>();

        // Bukkit passes the word being typed as the last element, so a length of 1 means the
        // player is still typing the category.
        if (args.length == 1) {
            // Дополнение для первого аргумента (тип: miniboss, boss или mob)
            completions.add("miniboss");
            completions.add("boss");
            completions.add("mob");
        } else if (args.length == 2) {
            // Дополнение для второго аргумента (конкретный моб)
            switch (args[0].toLowerCase()){
                case "miniboss":
                    completions.add("ent");
                    completions.add("phantom");
                    completions.add("nekromant");
                    completions.add("rat_king");
                    break;

                case "boss":
                    completions.add("glitch");
                    completions.add("ent_possessed");
                    completions.add("phantom_possessed");
                    completions.add("nekromant_possessed");
                    completions.add("waked_up");
                    completions.add("possessed");
                    break;

                case "mob":
                    completions.add("rat");
                    completions.add("werewolf");
                    completions.add("warrior");
                    break;

            }
        }

        // Фильтруем список в зависимости от вводимых данных
        if (!completions.isEmpty() && args.length > 0) {
            String currentArg = args[args.length - 1].toLowerCase(); // Текущий аргумент пользователя
            completions.removeIf(completion -> !completion.toLowerCase().startsWith(currentArg));
        }

        return completions;
    }
}
