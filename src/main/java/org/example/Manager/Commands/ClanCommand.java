/*
 * Handles the /clan player command and its tab completion: the first argument picks a branch that
 * checks membership and rank through a shared ClanPrefab, changes clans, and answers in chat.
 * Invitations go through the plugin's ClanInviteManager. The invite branch stores a ClanInvite
 * keyed by the target's UUID, and the yes and no branches later read and remove it. Branches that
 * change membership call updateAllScoreboards afterwards so displays follow the new state. Tab
 * completion offers only the subcommands whose own checks the sender would pass, filtered by the
 * typed prefix and sorted.
 */
package org.example.Manager.Commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.example.Lore.Clan.ClanInviteManager;
import org.example.Lore.Clan.ClanPrefab;
import org.example.Lore.Factions.Player.Levels;
import org.example.Main;

/**
 * Registered both as executor and tab completer, so command handling and suggestions read the same
 * clan store.
 */
public class ClanCommand implements CommandExecutor, TabCompleter {

    /**
     * Clan store that every branch reads and writes; set once in the constructor.
     */
    ClanPrefab clan;

    /**
     * Captures the reference returned by getClanPrefab once, so the plugin must have built its
     * ClanPrefab before this command is constructed.
     */
    public ClanCommand(Main plugin) {
        this.clan = plugin.getClanPrefab();
    }

    /**
     * Every path returns true, including unknown subcommands, so Bukkit never prints the command's
     * usage text from plugin.yml.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Consoles and command blocks are refused because every branch keys clan data by a
        // player's UUID.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cТолько для игроков!");
            return true;
        }

        Player player = (Player) sender;

        // With no subcommand there is nothing to dispatch, so only an error line is sent.
        if (args.length == 0) {
            player.sendMessage("§cКоманда введена неверно брух!");
            return true;
        }

        // Lowercased so "/clan Create" and "/clan create" reach the same case; a word matching no
        // case falls through the switch and does nothing.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "create":
                // A player may belong to one clan only, so creation is refused while the player is
                // in any clan.
                if (clan.isPlayerInClan(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Вы уже состоите в клане.");
                    player.sendMessage(ChatColor.RED + "Выйти из клана: /clan leave [название]");
                } else {
                    // The argument check comes after the membership check, so a member who types
                    // "/clan create" alone sees the in-clan message, not the usage text.
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Введите команду по формату: /clan create [название]");
                        return true;
                    }
                    // Only the first word after "create" becomes the name: "/clan create Red
                    // Wolves" creates "Red".
                    String name = args[1].toString();
                    UUID uuid = player.getUniqueId();
                    // The creator's current faction becomes the clan's faction and is echoed back
                    // in the confirmation below.
                    Levels.Faction faction = Levels.getInstance().getFaction(player);

                    // Success is not returned by this call; the membership check that follows is
                    // how this branch tells whether a clan was made.
                    clan.createClan(name, uuid, true, faction);
                    // createClan makes nothing when the name is taken in any letter case.
                    if (!clan.isPlayerInClan(uuid)) {
                        player.sendMessage(ChatColor.RED + "Клан с таким названием уже существует.");
                        return true;
                    }
                    player.sendMessage(ChatColor.GREEN + "Клан был создан:");
                    player.sendMessage(ChatColor.GREEN + "Имя: " + name);
                    player.sendMessage(ChatColor.GREEN + "Тип: открытый. Изменить /clan open [true/false]");
                    player.sendMessage(ChatColor.GREEN + "Фракция клана: " + faction);
                    // The advancement is granted after every successful creation; granting an
                    // advancement the player already has is left to the advancement manager.
                    Main.getInstance().getAdvancementManager().grantAdvancement(player, "clan_first_join");
                    // Scoreboards are refreshed because the creator's clan membership has just
                    // changed.
                    Main.getInstance().updateAllScoreboards();
                }
                break;

            // Only the owner may delete; other members get a different message depending on
            // whether they are in a clan at all.
            case "delete":
                if (clan.isPlayerInClan(player.getUniqueId())){
                    if (clan.isPlayerIsOwner(player.getUniqueId())){
                        // The clan name is resolved from the owner's UUID before disbanding, since
                        // the owner's membership lookup will no longer find it afterwards.
                        String clanName = (clan.getPlayerClanName(player.getUniqueId()));
                        clan.disbandClan(clanName);
                        player.sendMessage(ChatColor.GREEN + "Клан был успешно удалён:");
                        Main.getInstance().updateAllScoreboards();
                    }else{
                        player.sendMessage(ChatColor.RED + "Вы не владеете кланом.");
                    }
                }else{
                    player.sendMessage(ChatColor.RED + "Вы не состоите в клане.");
                }
                break;

            // Members and officers can leave; the owner is refused and pointed to /clan delete
            // instead, so a clan is never left without its owner through this branch.
            case "leave":
                if (clan.isPlayerInClan(player.getUniqueId())){
                    if (!clan.isPlayerIsOwner(player.getUniqueId())) {
                        // The clan name is looked up from the leaving player, and the scoreboards
                        // are then refreshed. This branch sends the player no confirmation.
                        clan.removeMemberFromClan(clan.getPlayerClanName(player.getUniqueId()), player.getUniqueId());
                        Main.getInstance().updateAllScoreboards();
                    } else {
                        player.sendMessage(ChatColor.RED + "Вы не можете покинуть свой клан.");
                        player.sendMessage(ChatColor.WHITE + "Чтобы удалить его воспользуйтесь /clan delete");
                    }
                }else{
                    player.sendMessage(ChatColor.RED + "Вы не состоите в клане.");
                }
                break;

            // Lists member names of the sender's own clan; there is no form that names another
            // clan.
            case "members":
                if (clan.isPlayerInClan(player.getUniqueId())) {
                    List<String> members = clan.getClanMemberNames(clan.getPlayerClanName(player.getUniqueId()));
                    // An empty list is treated as a clan that could not be resolved, because a
                    // clan always contains at least the player who ran the command.
                    if (members.isEmpty()) {
                        sender.sendMessage(ChatColor.RED + "Клан не найден или в нём нет участников.");
                        return true;
                    }

                    sender.sendMessage(ChatColor.GOLD + "Участники клана " + ChatColor.YELLOW + clan.getPlayerClanName(player.getUniqueId()) + ChatColor.GOLD + ":");
                    // Names are joined with ", " into a single chat line, e.g. "Ann, Bob, Cid".
                    sender.sendMessage(ChatColor.GRAY + String.join(", ", members));
                } else {
                    player.sendMessage(ChatColor.RED + "Вы не состоите в клане.");
                    return true;
                }
                break;

            // Owner-only toggle of whether anyone can join with /clan join without an invite.
            case "open":
                if (clan.isPlayerInClan(player.getUniqueId())) {
                    if (clan.isPlayerIsOwner(player.getUniqueId())) {
                        String clanName = clan.getPlayerClanName(player.getUniqueId());
                        if (args.length < 2) {
                            player.sendMessage(ChatColor.RED + "Введите команду по формату: /clan open [true/false]");
                            return true;
                        }
                        // The comparison is exact and case-sensitive: "true" and "false" work, but
                        // "True" or "yes" fall to the usage message.
                        switch (args[1].toString()) {
                            // Each arm returns directly, so the break after this block is reached
                            // only by the not-owner and not-in-clan paths.
                            case "true" -> {
                                clan.setClanOpenStatus(clanName, true);
                                player.sendMessage(ChatColor.GREEN + "Статус клана был изменён на Открытый:");
                                return true;
                            }

                            case "false" -> {
                                clan.setClanOpenStatus(clanName, false);
                                player.sendMessage(ChatColor.GREEN + "Статус клана был изменён на Закрытый:");
                                return true;
                            }

                            default -> {
                                player.sendMessage(ChatColor.RED + "Введите команду по формату: /clan open [true/false]");
                                return true;
                            }
                        }
                    } else {
                        player.sendMessage(ChatColor.RED + "Вы не владеете кланом.");
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "Вы не состоите в клане.");
                }
                break;

            // Open to anyone, in a clan or not, since it only reads data.
            case "list":
                Set<String> allClans = clan.getAllClanNames();
                if (allClans.isEmpty()) {
                    player.sendMessage(ChatColor.YELLOW + "На сервере нет созданных кланов.");
                    return true;
                }

                // The header count is the size of the name set, while the numbers below grow only
                // for names whose data is found.
                player.sendMessage(ChatColor.GOLD + "Список всех кланов (" + allClans.size() + "):");
                player.sendMessage("");

                int counter = 1;
                // Order follows the iteration order of the set returned by getAllClanNames.
                for (String clanKey : allClans) {
                    ClanPrefab.ClanData clanData = clan.getClan(clanKey);
                    // A name without clan data is skipped and does not use up a number, so the
                    // listed numbers stay consecutive.
                    if (clanData != null) {
                        // getOfflinePlayer by UUID can return a player whose name is null if the
                        // server has never seen that name; the line below then shows a fallback.
                        String ownerName = Bukkit.getOfflinePlayer(clanData.getOwner()).getName();
                        int memberCount = clanData.getMembers().size();
                        String status = clanData.isOpen() ? ChatColor.GREEN + "Открыт" : ChatColor.RED + "Закрыт";
                        // The faction colour code is placed before the clan name so each clan
                        // shows in its faction's colour.
                        String factionColor = getFactionColor(clanData.getFaction());

                        player.sendMessage(ChatColor.GOLD + "" + counter + ". " + factionColor + clanData.getName());
                        player.sendMessage(ChatColor.GRAY + "   Владелец: " + ChatColor.WHITE + (ownerName != null ? ownerName : "Неизвестно"));
                        player.sendMessage(ChatColor.GRAY + "   Участников: " + ChatColor.WHITE + memberCount);
                        player.sendMessage(ChatColor.GRAY + "   Статус: " + status);
                        player.sendMessage("");

                        counter++;
                    }
                }
                break;

            // Checks run in order: not already in a clan, a name was given, the clan exists, and
            // the clan is open.
            case "join":
                if (clan.isPlayerInClan(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Вы уже состоите в клане.");
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Введите команду по формату: /clan join [название]");
                    return true;
                }

                String name = args[1];
                // The clan is looked up by the name as typed, and that same typed string is passed
                // to addMemberToClan below.
                ClanPrefab.ClanData targetClan = clan.getClan(name);

                if (targetClan == null) {
                    player.sendMessage(ChatColor.RED + "Такого клана не существует");
                    return true;
                }

                // Closed clans can only be entered through the invite and yes path.
                if (!targetClan.isOpen()) {
                    player.sendMessage(ChatColor.RED + "Этот клан закрыт для вступлений. Запросите приглашение у владельца клана.");
                    return true;
                }

                clan.addMemberToClan(name, player.getUniqueId());
                // addMemberToClan refuses a player of another faction, and tells them so.
                if (!clan.isPlayerInClan(player.getUniqueId())) return true;
                player.sendMessage(ChatColor.GREEN + "Вы успешно присоединились к клану " + name);

                // Bukkit.getPlayer by UUID returns null for an offline owner, so the notice is
                // skipped rather than queued.
                Player owner = Bukkit.getPlayer(targetClan.getOwner());
                if (owner != null && owner.isOnline()) {
                    owner.sendMessage(ChatColor.YELLOW + player.getName() + " присоединился к вашему клану!");
                }
                Main.getInstance().updateAllScoreboards();
                break;

            // Owners and officers may invite; plain members are refused.
            case "invite":
                if (!clan.isPlayerInClan(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Вы не состоите в клане.");
                    return true;
                }

                if (!clan.isPlayerOwnerOrOfficer(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "У вас недостаточно прав для этого.");
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Использование: /clan invite <ник игрока>");
                    return true;
                }

                String targetName = args[1];
                // getPlayerExact matches the full name of an online player only, so offline
                // players cannot be invited.
                Player targetPlayer = Bukkit.getPlayerExact(targetName);

                if (targetPlayer == null || !targetPlayer.isOnline()) {
                    player.sendMessage(ChatColor.RED + "Игрок " + targetName + " не найден или не в сети.");
                    return true;
                }

                // Compared by UUID, so inviting oneself is refused even when the name was typed in
                // different letter case.
                if (targetPlayer.getUniqueId().equals(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Вы не можете пригласить самого себя.");
                    return true;
                }

                // The target must not be in any clan, since joining would be refused anyway.
                if (clan.isPlayerInClan(targetPlayer.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + targetPlayer.getName() + " уже состоит в клане.");
                    return true;
                }

                // Read before the pending-invite check; it is used only once the invite is built.
                ClanPrefab.ClanData playerClan = clan.getPlayerClan(player.getUniqueId());
                // A target holds at most one pending invite, whichever clan sent it. The
                // five-minute text is fixed and does not show the time actually left.
                if (Main.getInstance().getClanInviteManager().hasPendingInvite(targetPlayer.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + targetPlayer.getName() + " уже имеет активное приглашение.");
                    player.sendMessage(ChatColor.GRAY + "Оно истечет через 5 минут.");
                    return true;
                }

                // The invite stores only the clan name and the inviter's UUID; the yes branch uses
                // both to check the invite is still valid.
                ClanInviteManager.ClanInvite invite = new ClanInviteManager.ClanInvite(
                        playerClan.getName(), player.getUniqueId());
                // Stored under the target's UUID, which is the key that yes, no and
                // hasPendingInvite look up.
                Main.getInstance().getClanInviteManager().addInvite(targetPlayer.getUniqueId(), invite);

                player.sendMessage(ChatColor.GREEN + "Вы отправили приглашение в клан " +
                        ChatColor.YELLOW + playerClan.getName() + ChatColor.GREEN +
                        " игроку " + ChatColor.YELLOW + targetPlayer.getName());

                targetPlayer.sendMessage(ChatColor.YELLOW + player.getName() + ChatColor.GREEN +
                        " приглашает вас в клан " + ChatColor.YELLOW + playerClan.getName());
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage(ChatColor.GRAY + "Информация о клане:");
                // The member count and faction shown are taken when the invite is sent and are not
                // updated later.
                targetPlayer.sendMessage(ChatColor.GRAY + "Участников: " + ChatColor.WHITE + playerClan.getMembers().size());
                targetPlayer.sendMessage(ChatColor.GRAY + "Фракция: " + getFactionColor(playerClan.getFaction()) + playerClan.getFaction());
                targetPlayer.sendMessage("");
                targetPlayer.sendMessage(ChatColor.GREEN + "Чтобы принять: " + ChatColor.WHITE + "/clan yes");
                targetPlayer.sendMessage(ChatColor.RED + "Чтобы отказаться: " + ChatColor.WHITE + "/clan no");
                targetPlayer.sendMessage(ChatColor.GRAY + "Приглашение действует 5 минут");
                break;

            // Accepting is refused while already in a clan, and the invite is left in place.
            case "yes":
                if (clan.isPlayerInClan(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Вы уже состоите в клане.");
                    return true;
                }

                // Returns null when the player has no invite, including an invite that has
                // expired.
                ClanInviteManager.ClanInvite pendingInvite = Main.getInstance().getClanInviteManager().getInvite(player.getUniqueId());

                if (pendingInvite == null) {
                    player.sendMessage(ChatColor.RED + "У вас нет активных приглашений в клан.");
                    player.sendMessage(ChatColor.GRAY + "Посмотреть доступные кланы: " + ChatColor.WHITE + "/clan list");
                    return true;
                }

                // The clan may have been disbanded since the invite; the stale invite is then
                // dropped so it no longer blocks new invites.
                ClanPrefab.ClanData invitedClan = clan.getClan(pendingInvite.getClanName());
                if (invitedClan == null) {
                    player.sendMessage(ChatColor.RED + "Клан, в который вас пригласили, больше не существует.");
                    Main.getInstance().getClanInviteManager().removeInvite(player.getUniqueId());
                    return true;
                }

                // The inviter may have left or been kicked since inviting, or moved to another
                // clan. The names are compared exactly, and the invite is dropped on any mismatch.
                ClanPrefab.ClanData inviterClan = clan.getPlayerClan(pendingInvite.getInviterId());
                if (inviterClan == null || !inviterClan.getName().equals(invitedClan.getName())) {
                    player.sendMessage(ChatColor.RED + "Пригласивший вас игрок больше не состоит в этом клане.");
                    Main.getInstance().getClanInviteManager().removeInvite(player.getUniqueId());
                    return true;
                }

                // The invite is removed only once the player is in the clan: addMemberToClan
                // refuses a player of another faction (and tells them so), and the invite stays.
                clan.addMemberToClan(invitedClan.getName(), player.getUniqueId());
                if (!clan.isPlayerInClan(player.getUniqueId())) return true;
                Main.getInstance().getClanInviteManager().removeInvite(player.getUniqueId());

                player.sendMessage(ChatColor.GREEN + "Вы присоединились к клану " +
                        ChatColor.YELLOW + invitedClan.getName() + ChatColor.GREEN + "!");

                // The inviter is told only if online; offline inviters get nothing.
                Player inviter = Bukkit.getPlayer(pendingInvite.getInviterId());
                if (inviter != null && inviter.isOnline()) {
                    inviter.sendMessage(ChatColor.GREEN + player.getName() + " принял ваше приглашение в клан!");
                }

                Main.getInstance().updateAllScoreboards();
                break;

            // Declining needs no clan check, so it works for anyone holding an invite.
            case "no":

                ClanInviteManager.ClanInvite denyInvite = Main.getInstance().getClanInviteManager().getInvite(player.getUniqueId());

                if (denyInvite == null) {
                    player.sendMessage(ChatColor.RED + "У вас нет активных приглашений.");
                    return true;
                }

                // The clan is read only for the message; the invite is removed whether or not the
                // clan still exists.
                ClanPrefab.ClanData denyClan = clan.getClan(denyInvite.getClanName());
                Main.getInstance().getClanInviteManager().removeInvite(player.getUniqueId());

                // If the clan is gone its name is left out, giving a message that ends right after
                // the word for clan.
                player.sendMessage(ChatColor.YELLOW + "Вы отклонили приглашение в клан " +
                        (denyClan != null ? ChatColor.YELLOW + denyClan.getName() : "") +
                        ChatColor.YELLOW + ".");

                Player denyInviter = Bukkit.getPlayer(denyInvite.getInviterId());
                if (denyInviter != null && denyInviter.isOnline()) {
                    denyInviter.sendMessage(ChatColor.YELLOW + player.getName() + " отклонил ваше приглашение в клан.");
                }

                break;

            // Owners and officers may kick. Rank between officers is not compared here, so an
            // officer is not stopped from kicking another officer or the owner before the removal
            // call.
            case "kick":
                if (!clan.isPlayerInClan(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Вы не состоите в клане.");
                    return true;
                }

                if (!clan.isPlayerOwnerOrOfficer(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "У вас недостаточно прав для этого.");
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Использование: /clan kick <ник игрока>");
                    return true;
                }

                String kickTargetName = args[1];
                // Bukkit.getPlayerExact finds online players only, by the whole name.
                Player kickTarget = Bukkit.getPlayerExact(kickTargetName);

                if (kickTarget == null) {
                    player.sendMessage(ChatColor.RED + "Игрок " + kickTargetName + " не найден или не в сети.");
                    return true;
                }

                // Kicking oneself is refused by UUID; owners leave a clan through /clan delete
                // instead.
                if (kickTarget.getUniqueId().equals(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Вы не можете удалить самого себя.");
                    return true;
                }

                // When the target is in another clan or none, the branch ends with no message to
                // the sender.
                if (clan.arePlayersInSameClan(player.getUniqueId(), kickTarget.getUniqueId())) {
                    // removeMemberFromClan reports success as a boolean; on false the branch stops
                    // without messages or a scoreboard refresh.
                    if (!clan.removeMemberFromClan(clan.getPlayerClanName(player.getUniqueId()), kickTarget.getUniqueId())) break;
                    player.sendMessage(ChatColor.GREEN + "Вы успешно удалили " + kickTarget.getName() + " из клана!");
                    // The clan name is read from the kicker, who is still a member, because the
                    // target no longer resolves to the clan.
                    kickTarget.sendMessage(ChatColor.RED + "Вас выгнали из клана " + clan.getPlayerClanName(player.getUniqueId()));
                    Main.getInstance().updateAllScoreboards();
                    return true;
                }

                break;

            // Only the owner may promote; officers can invite and kick but cannot change ranks.
            case "promote":
                if (!clan.isPlayerInClan(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Вы не состоите в клане.");
                    return true;
                }

                if (!clan.isPlayerIsOwner(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "У вас недостаточно прав для этого.");
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Использование: /clan promote <ник игрока>");
                    return true;
                }

                String promoteTargetName = args[1];
                // The target must be online under the exact name, as with invite and kick.
                Player promoteTarget = Bukkit.getPlayerExact(promoteTargetName);

                if (promoteTarget == null) {
                    player.sendMessage(ChatColor.RED + "Игрок " + promoteTargetName + " не найден или не в сети.");
                    return true;
                }

                // Promotion applies only to members of the owner's own clan; otherwise the branch
                // ends with no message.
                if (clan.arePlayersInSameClan(player.getUniqueId(), promoteTarget.getUniqueId())) {
                    // Rank changes do not call updateAllScoreboards, unlike membership changes.
                    clan.addOfficerToClan(clan.getPlayerClanName(player.getUniqueId()), promoteTarget.getUniqueId());
                    player.sendMessage(ChatColor.GREEN + "Вы успешно повысили " + promoteTarget.getName() + " до офицера!");
                    promoteTarget.sendMessage(ChatColor.GREEN + "Вас повысили в клане " + clan.getPlayerClanName(player.getUniqueId()));
                    return true;
                }

                break;

            // Mirrors promote: owner only, online target found by exact name, same clan required.
            case "demote":
                if (!clan.isPlayerInClan(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Вы не состоите в клане.");
                    return true;
                }

                if (!clan.isPlayerIsOwner(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "У вас недостаточно прав для этого.");
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Использование: /clan demote <ник игрока>");
                    return true;
                }

                String demoteTargetName = args[1];
                Player demoteTarget = Bukkit.getPlayerExact(demoteTargetName);

                if (demoteTarget == null) {
                    player.sendMessage(ChatColor.RED + "Игрок " + demoteTargetName + " не найден или не в сети.");
                    return true;
                }

                // If the target is not in the owner's clan the branch ends silently.
                if (clan.arePlayersInSameClan(player.getUniqueId(), demoteTarget.getUniqueId())) {
                    // Demoting a member who is not an officer still sends both messages, since no
                    // rank check happens here.
                    clan.removeOfficerFromClan(clan.getPlayerClanName(player.getUniqueId()), demoteTarget.getUniqueId());
                    player.sendMessage(ChatColor.GREEN + "Вы успешно понизили " + demoteTarget.getName());
                    demoteTarget.sendMessage(ChatColor.RED + "Вас понизили в клане " + clan.getPlayerClanName(player.getUniqueId()));
                    return true;
                }

                break;

            // Shows the sender's own clan only; each field is read by a fresh getClan lookup on
            // the name resolved from the player.
            case "info":
                if (clan.isPlayerInClan(player.getUniqueId())) {
                    String clanName = clan.getPlayerClanName(player.getUniqueId());
                    // A missing owner name falls back to a placeholder text in the owner line
                    // below.
                    String ownerName = Bukkit.getOfflinePlayer(clan.getClan(clanName).getOwner()).getName();
                    String status = clan.getClan(clanName).isOpen() ? ChatColor.GREEN + "Открыт" : ChatColor.RED + "Закрыт";
                    int memberCount = clan.getClan(clanName).getMembers().size();
                    int offCount = clan.getClan(clanName).getOfficers().size();
                    Levels.Faction clanFaction = clan.getClan(clanName).getFaction();
                    // The faction enum's toString gives the displayed text, coloured by
                    // getFactionColor.
                    String faction = clan.getClan(clanName).getFaction().toString();
                    ChatColor color = ChatColor.GOLD;
                    player.sendMessage(ChatColor.BOLD + "Ваш клан");
                    player.sendMessage(ChatColor.GRAY + "   Название: " + ChatColor.WHITE + clanName);
                    player.sendMessage(ChatColor.GRAY + "   Статус: " + status);
                    player.sendMessage(ChatColor.GRAY + "   Владелец: " + ChatColor.WHITE + (ownerName != null ? ownerName : "Неизвестно"));
                    player.sendMessage(ChatColor.GRAY + "   Участников: " + ChatColor.WHITE + memberCount);
                    player.sendMessage(ChatColor.GRAY + "   Офицеров: " + ChatColor.WHITE + offCount);
                    player.sendMessage(ChatColor.GRAY + "   Фракция: " + getFactionColor(clanFaction) + faction);
                    player.sendMessage("");
                } else {
                    player.sendMessage(ChatColor.RED + "Вы не состоите в клане.");
                    return true;
                }

                break;
        }
        return true;
    }

    /**
     * Maps a faction to a chat colour code string so callers can prepend it to text; a null
     * faction gives white.
     */
    private String getFactionColor(Levels.Faction faction) {
        if (faction == null) return ChatColor.WHITE.toString();

        switch (faction) {
            case DEATH: return ChatColor.DARK_RED.toString();
            case STRANGER: return ChatColor.YELLOW.toString();
            case LIGHT: return ChatColor.AQUA.toString();
            case NONE: return ChatColor.WHITE.toString();
            // Any faction not matched above also shows in white, the same as NONE.
            default: return ChatColor.WHITE.toString();
        }
    }

    /**
     * Suggestions for "/clan": subcommands for the first argument, and true/false or online names
     * for the second.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Non-players get no suggestions, matching onCommand, which rejects them.
        if (!(sender instanceof Player)) {
            return Collections.emptyList();
        }

        Player player = (Player) sender;
        List<String> completions = new ArrayList<>();

        // Each candidate subcommand is kept only if the player would pass that branch's first
        // checks, based on clan state at the moment of typing.
        if (args.length == 1) {
            List<String> allCommands = new ArrayList<>(Arrays.asList(
                    "create", "delete", "open", "list", "info", "join", "leave",
                    "invite", "kick", "promote", "demote", "yes", "no"
            ));

            for (String cmd : allCommands) {
                switch (cmd) {
                    case "create":
                        // Create and join are offered only to players outside any clan.
                        if (!clan.isPlayerInClan(player.getUniqueId())) {
                            completions.add(cmd);
                        }
                        break;
                    case "delete":
                    case "open":
                    case "promote":
                    case "demote":
                        // Owner-only commands: delete, open, promote and demote.
                        if (clan.isPlayerIsOwner(player.getUniqueId())) {
                            completions.add(cmd);
                        }
                        break;
                    case "kick":
                    case "invite":
                        // Kick and invite are offered to owners and officers, matching
                        // isPlayerOwnerOrOfficer in onCommand.
                        if (clan.isPlayerOwnerOrOfficer(player.getUniqueId())) {
                            completions.add(cmd);
                        }
                        break;
                    case "yes":
                    case "no":
                        // Yes and no appear only while an invite is pending for this player.
                        if (Main.getInstance().getClanInviteManager().hasPendingInvite(player.getUniqueId())) {
                            completions.add(cmd);
                        }
                        break;
                    case "leave":
                        // Leave is hidden from owners, since onCommand refuses to let an owner
                        // leave.
                        if (clan.isPlayerInClan(player.getUniqueId()) && !clan.isPlayerIsOwner(player.getUniqueId())) {
                            completions.add(cmd);
                        }
                        break;
                    case "join":
                        if (!clan.isPlayerInClan(player.getUniqueId())) {
                            completions.add(cmd);
                        }
                        break;
                    case "list":
                    // List and info are always offered; info then reports if the player has no
                    // clan.
                    case "info":
                        completions.add(cmd);
                        break;
                }
            }

            // Keeps candidates that start with the typed text, ignoring case: "in" keeps "info"
            // and "invite". Empty input keeps everything.
            if (!args[0].isEmpty()) {
                completions.removeIf(s -> !s.toLowerCase().startsWith(args[0].toLowerCase()));
            }

        } else if (args.length == 2) {

            // The subcommand word is lowercased here too, so "/clan OPEN " also suggests true and
            // false.
            if (args[0].toLowerCase().equals("open")) {
                completions.addAll(Arrays.asList("true", "false"));
            } else if (args[0].toLowerCase().equals("invite") || args[0].toLowerCase().equals("promote") || args[0].toLowerCase().equals("demote") || args[0].toLowerCase().equals("kick")) {
                // Every online name is offered, including the sender's own; onCommand rejects
                // self-targets where it checks for them.
                for (Player online : Bukkit.getOnlinePlayers()) {
                    completions.add(online.getName());
                }
            }

            if (args.length == 2 && !args[1].isEmpty()) {
                // Prefix filter for the second argument, case-insensitive: "al" keeps "Alex" and
                // "alice".
                completions.removeIf(s -> !s.toLowerCase().startsWith(args[1].toLowerCase()));
            }

        }
        // Sorted with String's natural order, which is case-sensitive, so "Zed" comes before
        // "alice".
        Collections.sort(completions);

        return completions;
    }
}
