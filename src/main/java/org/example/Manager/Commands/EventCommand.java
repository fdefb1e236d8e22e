/*
 * Handles the /event command and its tab completion, letting a sender force, stop or randomly
 * start world events. The first argument selects the action. "random" goes straight to the event
 * manager, while force and stop need a second argument resolved through EventType.fromName. A
 * switch maps each resolved type to its event object from the main plugin instance, then calls
 * start or end and broadcasts the result to the whole server. Every path returns true.
 */
package org.example.Manager.Commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.example.Global.Events.WeatherEvents.EventList.EclipseEvents.ExhaustionEvent;
import org.example.Global.Events.WeatherEvents.EventList.EclipseEvents.ProsperityEvent;
import org.example.Global.Events.WeatherEvents.EventList.NightEvents.BloodyMoonEvent;
import org.example.Global.Events.WeatherEvents.EventList.NightEvents.DarknessEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.DroughtEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.FreezeEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.FrogRainEvent;
import org.example.Global.Events.WeatherEvents.EventList.WeatherEvents.MeteorShowerEvent;
import org.example.Global.Events.WeatherEvents.System.EventType;
import org.example.Main;

public class EventCommand implements CommandExecutor, TabCompleter {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments only the usage lines are sent; nothing is started or stopped.
        if (args.length < 1) {
            sender.sendMessage(ChatColor.YELLOW + "Используйте:");
            sender.sendMessage(ChatColor.GRAY + "/event force <type>");
            sender.sendMessage(ChatColor.GRAY + "/event stop <type>");
            sender.sendMessage(ChatColor.GRAY + "/event random");
            return true;
        }

        // Lowercasing lets "FORCE", "Force" and "force" all match the comparisons below.
        final String action = args[0].toLowerCase();

        // random is handled before any type parsing, so a second argument is ignored, and the
        // sender gets no message from this branch.
        if (action.equals("random")) {
            Main.getInstance().getEventManager().startRandomEvent();
            return true;
        }

        // Any action other than random needs a type. "/event foo" with no type therefore shows
        // "Использование: /event foo <type>" instead of an unknown-action message.
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Использование: /event " + action + " <type>");
            return true;
        }

        final String typeArg = args[1].toLowerCase();
        // The type name is lowercased before lookup, and a null result means the name matched no
        // type.
        EventType eventType = EventType.fromName(typeArg);

        if (eventType == null) {
            sender.sendMessage(ChatColor.RED + "Неизвестный тип ивента: " + typeArg);
            return true;
        }

        // Every case follows one pattern: fetch the event object from Main, then branch on the
        // action. An unknown action is reported only after the type is valid, so "/event foo
        // freeze" reaches the unknown-action message inside the FREEZE case.
        switch (eventType) {
            case FREEZE -> {
                FreezeEvent freezeEvent = Main.getInstance().getFreezeEvent();
                if (action.equals("force")) {
                    // force declines to start an event that is already running and tells only the
                    // sender, not the server.
                    if (freezeEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                        return true;
                    }
                    freezeEvent.start();
                    // Success is broadcast to every online player, while errors go only to the
                    // sender.
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Заморозки!");
                } else if (action.equals("stop")) {
                    // stop calls end without checking isActive, and the broadcast goes out whether
                    // or not the event was running.
                    freezeEvent.end();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Заморозки завершен.");
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
            }
            case DROUGHT -> {
                DroughtEvent droughtEvent = Main.getInstance().getDrought();
                if (action.equals("force")) {
                    if (droughtEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                        return true;
                    }
                    droughtEvent.start();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Засуха!");
                } else if (action.equals("stop")) {
                    droughtEvent.end();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Засуха завершен.");
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
            }
            // Meteor shower follows the same force and stop handling as the cases above.
            case METEOR_SHOWER -> {
                MeteorShowerEvent meteorShowerEvent = Main.getInstance().getMeteorShowerEvent();
                if (action.equals("force")) {
                    if (meteorShowerEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                        return true;
                    }
                    meteorShowerEvent.start();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Метеоритный дождь!");
                } else if (action.equals("stop")) {
                    meteorShowerEvent.end();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Метеоритный дождь завершен.");
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
            }
            case DARKNESS -> {
                DarknessEvent darknessEvent = Main.getInstance().getDarknessEvent();
                if (action.equals("force")) {
                    if (darknessEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                        return true;
                    }
                    darknessEvent.start();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Тьма!");
                } else if (action.equals("stop")) {
                    darknessEvent.end();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Тьма завершен.");
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
            }
            case FROG_RAIN -> {
                FrogRainEvent frogRainEvent = Main.getInstance().getFrogRainEvent();
                if (action.equals("force")) {
                    if (frogRainEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                        return true;
                    }
                    frogRainEvent.start();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Дождь из лягушек!");
                } else if (action.equals("stop")) {
                    frogRainEvent.end();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Дождь из лягушек завершен.");
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
            }
            // Bloody moon uses the same active check on force and unconditional end on stop.
            case BLOODY_MOON -> {
                BloodyMoonEvent bloodyMoonEvent = Main.getInstance().getBloodyMoonEvent();
                if (action.equals("force")) {
                    if (bloodyMoonEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                        return true;
                    }
                    bloodyMoonEvent.start();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Кровавая луна!");
                } else if (action.equals("stop")) {
                    bloodyMoonEvent.end();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Кровавая луна завершен.");
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
            }
            case PROSPERITY -> {
                ProsperityEvent prosperityEvent = Main.getInstance().getProsperityEvent();
                if (action.equals("force")) {
                    if (prosperityEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                        return true;
                    }
                    prosperityEvent.start();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Процветание!");
                } else if (action.equals("stop")) {
                    prosperityEvent.end();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Процветание завершен.");
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
            }
            // Exhaustion follows the same pattern as the other seven cases.
            case EXHAUSTION -> {
                ExhaustionEvent exhaustionEvent = Main.getInstance().getExhaustionEvent();
                if (action.equals("force")) {
                    if (exhaustionEvent.isActive()) {
                        sender.sendMessage(ChatColor.RED + "Ивент уже активен.");
                        return true;
                    }
                    exhaustionEvent.start();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Запущен ивент: Истощение!");
                } else if (action.equals("stop")) {
                    exhaustionEvent.end();
                    Bukkit.broadcastMessage(ChatColor.AQUA + "Ивент Истощение завершен.");
                } else {
                    sender.sendMessage(ChatColor.YELLOW + "Неизвестное действие: " + action);
                }
            }
            // Any EventType constant without its own case lands here and does nothing, with no
            // message to the sender.
            default -> {}
        }

        // Returning true, even after an error message, keeps Bukkit from also printing the
        // command's registered usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // A new list is built on each call, and it is not narrowed to what the player has typed so
        // far.
        final List<String> completions = new ArrayList<>();
        // The first argument position suggests only the three actions that onCommand recognises.
        if (args.length == 1) {
            completions.addAll(Arrays.asList("force", "stop", "random"));
        } else if (args.length == 2) {
            // Type names are suggested after any first argument, including random, which ignores
            // them.
            for (EventType type : EventType.values()) {
                completions.add(type.getName());
            }
        }
        // Three or more arguments leave the list empty, so nothing further is suggested.
        return completions;
    }
}
