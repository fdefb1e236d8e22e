package org.bukkit.boss;

// Stand-in for the server API: BossBar, written from the plug-in's callers.

import java.util.List;
import org.bukkit.entity.Player;

public interface BossBar {
    String getTitle();

    void setTitle(String title);

    double getProgress();

    void setProgress(double progress);

    boolean isVisible();

    void setVisible(boolean visible);

    void addPlayer(Player player);

    void removePlayer(Player player);

    void removeAll();

    List<Player> getPlayers();
}
