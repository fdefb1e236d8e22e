/*
 * Handles the admin command that force-starts or stops one of the world events and provides tab
 * completion for it. onCommand checks permission first, then the argument count, then resolves the
 * event type, and only inside the matching switch case does it check the action word. Each case
 * fetches its event object from Main and compares isActive against the action. It then either
 * reports the conflict to the sender, or calls start or end and broadcasts the result.
 * onTabComplete suggests the action words for the first argument and every EventType name for the
 * second.
 */
package org.example.Global.Events.WeatherEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.example.Global.Events.WeatherEvents.EventList.NightEvents.DarknessEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.DroughtEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.FreezeEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.FrogRainEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.MeteorShowerEvent;
import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Main;

public class WeatherEventCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before anything else, so senders without it never see usage or
        // type errors.
        if (!sender.hasPermission("event.admin")) {
            sender.sendMessage(ChatColor.RED + "У вас нет прав.");
            // onCommand returns true on every path, errors included, so Bukkit never prints the
            // command's registered usage text; all feedback comes from the messages sent here.
            return true;
        }

        // Only the first two arguments are read, and any extra ones are ignored.
        if (args.length < 2) {
            sender.sendMessage(ChatColor.YELLOW + "Используйте:");
            sender.sendMessage(ChatColor.GRAY + "/event force <type>");
            sender.sendMessage(ChatColor.GRAY + "/event stop <type>");
            return true;
        }

        // Both arguments are lowercased, so FORCE, Force and force act the same; the action is
        // then matched against lowercase literals.
        String action = args[0].toLowerCase();
        String typeArg = args[1].toLowerCase();

        // A null from fromName means the name matched no type. This is reported before the action
        // is looked at, so when both the type and the action are wrong, only the type error is
        // shown.
        EventType eventType = EventType.fromName(typeArg);
        if (eventType == null) {
            sender.sendMessage(ChatColor.RED + "Неизвестный тип ивента: " + typeArg);
            return true;
        }

        // Each case repeats the same pattern with its own getter and display name. An EventType
        // constant without a case here matches nothing, and the command then ends with no message
        // at all.
        switch (eventType) {
            case FREEZE:
                FreezeEvent freezeEvent = Main.getInstance().getFreezeEvent();
                if (action.equals("force")) {
                    // Starting an active event is refused rather than restarting it. The refusal
                    // goes only to the sender, while a successful start is broadcast to every
                    // player.
                    if (freezeEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                    } else {
                        freezeEvent.start();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Заморозки!");
                    }
                } else if (action.equals("stop")) {
                    // Stopping mirrors starting: an inactive event is reported to the sender, and
                    // a successful end is broadcast.
                    if (!freezeEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент не активен.");
                    } else {
                        freezeEvent.end();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Заморозки завершен.");
                    }
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
                break;
            case DROUGHT:
                DroughtEvent droughtEvent = Main.getInstance().getDrought();
                if (action.equals("force")) {
                    if (droughtEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                    } else {
                        droughtEvent.start();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Засуха!");
                    }
                } else if (action.equals("stop")) {
                    if (!droughtEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент не активен.");
                    } else {
                        droughtEvent.end();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Засуха завершен.");
                    }
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
                break;
            case METEOR_SHOWER:
                MeteorShowerEvent meteorShowerEvent = Main.getInstance().getMeteorShowerEvent();
                if (action.equals("force")) {
                    if (meteorShowerEvent.isActive()){
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                    } else {
                        meteorShowerEvent.start();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Метеоритный дождь!");
                    }
                } else if (action.equals("stop")){
                    if (!meteorShowerEvent.isActive()){
                        sender.sendMessage(ChatColor.RED + "Ивент не активен.");
                    } else {
                        meteorShowerEvent.end();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Метеоритный дождь завершен.");
                    }
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
                break;
            case DARKNESS:
                DarknessEvent darknessEvent = Main.getInstance().getDarknessEvent();
                if (action.equals("force")) {
                    if (darknessEvent.isActive()){
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                    } else {
                        darknessEvent.start();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Тьма!");
                    }
                } else if (action.equals("stop")){
                    if (!darknessEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент не активен.");
                    } else {
                        darknessEvent.end();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Тьма завершен.");
                    }
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
                break;
            case FROG_RAIN:
                FrogRainEvent frogRainEvent = Main.getInstance().getFrogRainEvent();
                if (action.equals("force")) {
                    if (frogRainEvent.isActive()){
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                    } else {
                        frogRainEvent.start();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Дождь из лягушек!");
                    }
                } else if (action.equals("stop")) {
                    if (!frogRainEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент не активен.");
                    } else {
                        frogRainEvent.end();
                        Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Дождь из лягушек завершен.");
                    }
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
                break;
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions are not filtered by what has been typed so far, and no permission check is
        // made here. Any other argument count returns an empty list.
        List<String> completions = new ArrayList<>();
        if (args.length == 1){
            completions.addAll(Arrays.asList("force", "stop"));
        } else if (args.length == 2){
            // Offers the getName value of each constant in the enum's declared order.
            for (EventType type : EventType.values()){
                completions.add(type.getName());
            }
        }
        return completions;
    }
}
