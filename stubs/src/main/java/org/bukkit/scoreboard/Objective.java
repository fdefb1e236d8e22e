package org.bukkit.scoreboard;

// Stand-in for the server API: Objective, one named set of scores on a scoreboard.

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);

    Score getScore(String entry);
}
