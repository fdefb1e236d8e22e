package standin;

// Stand-in for the server API: the scoreboard manager (one main scoreboard, new ones on request).

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class ScoreboardManagerImpl implements ScoreboardManager {
    private final ScoreboardImpl main = new ScoreboardImpl();

    @Override
    public Scoreboard getMainScoreboard() {
        return main;
    }

    @Override
    public Scoreboard getNewScoreboard() {
        return new ScoreboardImpl();
    }
}
