package org.bukkit.scoreboard;

// Stand-in for the server API: Scoreboard, objectives and the scores of entries.

import java.util.Set;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria, String displayName);

    Set<String> getEntries();

    void resetScores(String entry);
}
