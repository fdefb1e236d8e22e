package org.bukkit.scoreboard;

// Stand-in for the server API: Score, an entry's score in one objective.

public interface Score {
    void setScore(int score);
}
