package org.bukkit.scoreboard;

// Stand-in for the server API: ScoreboardManager, the source of scoreboards.

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();

    Scoreboard getNewScoreboard();
}
