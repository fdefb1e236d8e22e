/*
 * Builds and shows a per-player sidebar with name, faction, clan, level, experience, temperature
 * and sanity. The constructor creates a private scoreboard with a dummy objective and draws it
 * once. updateScoreboard pulls current values from the plugin's managers and the Levels singleton,
 * and each text line becomes its own score entry, ranked 10 down to 4.
 */
package org.example.Lore.Factions.Player;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.example.Global.GameChanges.Temperature.TemperatureSystem;
import org.example.Lore.Clan.ClanPrefab;
import org.example.Lore.Sanity.Sanity;
import org.example.Main;

public class PlayerScoreboard {
    private final Player player;
    private Scoreboard board;
    private Objective objective;

    public PlayerScoreboard(Player player) {
        this.player = player;
        this.board = Bukkit.getScoreboardManager().getNewScoreboard();
        // The dummy criterion means scores are set only by this code, never by game statistics.
        this.objective = board.registerNewObjective("stats", "dummy", ChatColor.BOLD + "Eclipse");
        this.objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        updateScoreboard();
    }

    public void updateScoreboard() {
        // Each line's text is its own entry, so a changed value creates a new entry. Clearing
        // every entry first stops old lines from piling up in the sidebar.
        for (String entry : board.getEntries()) {
            board.resetScores(entry);
        }

        ClanPrefab clanSystem = Main.getInstance().getClanPrefab();
        String clanName = clanSystem.getPlayerClanName(player.getUniqueId());
        PlayerLevel level = Main.getInstance().getLevelManager().getPlayerLevel(player.getUniqueId());
        TemperatureSystem temp = Main.getInstance().getTemperatureManager();
        Sanity sanity = Main.getInstance().getSanitySystem();
        int currentSanity = sanity.getSanity(player.getUniqueId());

        setScore(ChatColor.GOLD + "Ник: " + ChatColor.WHITE + player.getName(), 10);
        setScore(ChatColor.GOLD + "Фракция: " + ChatColor.WHITE + Levels.getInstance().getFactionDisplayName(player), 9);

        if (clanSystem.isPlayerInClan(player.getUniqueId())) {
            setScore(ChatColor.GOLD + "Клан: " + formatClan(player, clanName), 8);
        } else {
            setScore(ChatColor.GOLD + "Клан: " + ChatColor.WHITE + "Вы не в клане", 8);
        }

        setScore(ChatColor.GOLD + "Ур.: " + ChatColor.WHITE + level.getLevel(), 7);
        setScore(ChatColor.GOLD + "XP: " + ChatColor.WHITE + level.getExperience(), 6);
        setScore(ChatColor.GOLD + "Темп.: " + formatTemperature(temp.getPlayerTemperature(player.getUniqueId())), 5);
        setScore(ChatColor.GOLD + "Рассудок: " + ChatColor.WHITE + currentSanity, 4);

        player.setScoreboard(board);
    }


    private String formatTemperature(double temperature) {
        String color;
        // The cold thresholds are checked first and then the hot ones. For example, 32.0 gets §9,
        // 38.2 gets §c, and anything from just over 33 to below 37 stays §f.
        if (temperature <= 31) {
            color = "§1";
        } else if (temperature <= 33) {
            color = "§9";
        } else if (temperature >= 39) {
            color = "§4";
        } else if (temperature >= 37) {
            color = "§c";
        } else {
            color = "§f";
        }

        // The cut to four characters drops the unit from typical readings, so 36.6 shows as
        // "36.6". A one-digit value such as 5.0 keeps part of its unit and shows as "5.0°".
        return color + String.format("%.1f°C", temperature).substring(0, 4);
    }


    private String formatClan(Player player, String clan) {
        String color;
        // The clan name is coloured by faction, dark red for Death, yellow for Stranger and aqua
        // for Light, and white otherwise.
        if (Levels.getInstance().getFaction(player) == Levels.Faction.DEATH){
            color = "§4";
        } else if (Levels.getInstance().getFaction(player) == Levels.Faction.STRANGER){
            color = "§e";
        } else if (Levels.getInstance().getFaction(player) == Levels.Faction.LIGHT) {
            color = "§b";
        } else {
            color = "§f";
        }
        return color + clan;
    }

    private void setScore(String text, int line) {
        // The line's text is its score entry, and its number sets where it appears in the sidebar.
        Score score = objective.getScore(text);
        score.setScore(line);
    }
}
