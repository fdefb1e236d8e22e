/*
 * Keeps only title, progress, visibility and players; instead of sending anything, a new player, a
 * new title or the bar becoming visible prints one line per player.
 */
package standin;

// Stand-in for the server API: a boss bar; a player who gets it, or sees its title change, is shown "[name] [boss bar] title".

import java.util.ArrayList;
import java.util.List;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class BossBarImpl implements BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;
    private boolean visible = true;

    /** Colour, style and flags are not shown, so they are not kept. */
    public BossBarImpl(String title, BarColor color, BarStyle style, BarFlag... flags) {
        this.title = title;
    }

    private void show(Player p) {
        if (visible) {
            Out.println("[" + p.getName() + "] [boss bar] " + title);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        boolean changed = !java.util.Objects.equals(this.title, title);
        this.title = title;
        if (changed) {
            players.forEach(this::show);
        }
    }

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("boss bar progress must be between 0.0 and 1.0, was " + progress);
        }
        this.progress = progress;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        boolean shown = visible && !this.visible;
        this.visible = visible;
        if (shown) {
            players.forEach(this::show);
        }
    }

    @Override
    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
            show(player);
        }
    }

    @Override
    public void removePlayer(Player player) {
        players.remove(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }
}
